/*
 * Loads device info, the link code and the hot-program list for HotPlayContract.View through a
 * UseCaseHandler, and pushes each result to the view. The link code is refreshed in a loop: every
 * success or failure schedules the next request on a shared Handler after at least 60 seconds, and
 * stop() cancels the pending one. A failed hot-list load retries every 2 seconds until one
 * succeeds.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetHotProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;

public class HotPlayPresenter implements HotPlayContract.Presenter {

    private final UseCaseHandler mUseCaseHandler;
    private final HotPlayContract.View mView;
    private final GetDeviceInfo mGetDeviceInfo;
    private final GetLinkcode mGetLinkcode;
    private final GetHotProgram mGetHotProgram;
    /**
     * Static, so all instances post on one Handler; linkCode is per instance, so removeCallbacks
     * cancels only this instance's refresh.
     */
    private static Handler mHandler = new Handler();
    /**
     * Minimum delay in seconds between link-code requests; refreshLinkcode multiplies it by 1000.
     */
    private static final int LINKCODEEXPTIME = 60;

    public HotPlayPresenter(@NonNull UseCaseHandler useCaseHandler,
            @NonNull HotPlayContract.View view, @NonNull GetDeviceInfo getDeviceInfo,
            @NonNull GetLinkcode getLinkcode, @NonNull GetHotProgram getHotProgram) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetDeviceInfo = getDeviceInfo;
        mGetLinkcode = getLinkcode;
        mGetHotProgram = getHotProgram;
        // The presenter hands itself to the view here, so the view has a presenter as soon as this
        // constructor returns.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(linkCode);
    }

    @Override
    public void getDeviceInfo() {
        GetDeviceInfo.RequestValues requestValues = new GetDeviceInfo.RequestValues();
        mUseCaseHandler.execute(mGetDeviceInfo, requestValues,
                new UseCaseDefaultCallback<GetDeviceInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetDeviceInfo.ResponseValue response) {
                        mView.refreshDeviceInfo(response.getDeviceInfo());
                    }

                    // Errors are dropped, and the device texts keep whatever they showed before.
                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    @Override
    public void getLinkcode() {
        GetLinkcode.RequestValues requestValues = new GetLinkcode.RequestValues();
        mUseCaseHandler.execute(mGetLinkcode, requestValues,
                new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetLinkcode.ResponseValue response) {
                        LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                        mView.refreshLinkcode(linkCodeInfo);
                        String mesLinkcode = SPUtil.getString("mes_linkcode","");
                        // The verify code is written under "mes_linkcode" only when it differs
                        // from the stored one, so an unchanged code causes no write.
                        if(!mesLinkcode.equals(linkCodeInfo.getVerifyCode())){
                            SPUtil.putString("mes_linkcode",linkCodeInfo.getVerifyCode());
                        }

                        // Exptime is treated as seconds: 30 is raised to 60, giving a 60000 ms
                        // delay, while 300 stays and gives 300000 ms.
                        int time = linkCodeInfo.getExptime();
                        //过期时间小于60秒，则等待60秒后发送请求
                        if(time < LINKCODEEXPTIME ){
                            time = LINKCODEEXPTIME;
                        }
                        refreshLinkcode(time);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the view is not touched, and the next attempt waits the
                        // minimum 60 seconds.
                        refreshLinkcode(LINKCODEEXPTIME);
                    }
                });
    }

    @Override
    public void getHotProgram() {
        GetHotProgram.RequestValues requestValues = new GetHotProgram.RequestValues();
        mUseCaseHandler.execute(mGetHotProgram, requestValues,
                new UseCaseDefaultCallback<GetHotProgram.ResponseValue>() {
                    @Override
                    public void onSuccess(GetHotProgram.ResponseValue response) {
                        mView.refreshHotProgramList(response.getHotProgramInfos());
                    }

                    @Override
                    public void onError(Exception e) {
                        // Retries every 2000 ms with no limit, each time through a fresh
                        // getHotProgram call.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getHotProgram();
                            }
                        }, 2000);
                    }
                });
    }

    private Runnable linkCode = new Runnable() {

        @Override
        public void run() {
            getLinkcode();
        }
    };

    /**
     * 刷新连接码
     * @param linkcodeExpTime  连接码过期时间
     */
    private void refreshLinkcode(int linkcodeExpTime){
        // Removing first keeps at most one pending refresh for this instance, even when
        // getLinkcode is called again while one is queued.
        mHandler.removeCallbacks(linkCode);
        mHandler.postDelayed(linkCode,linkcodeExpTime * 1000);
    }
}
