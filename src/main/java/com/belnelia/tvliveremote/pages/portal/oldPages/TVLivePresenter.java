/*
 * Supplies the portal screen's data. Each get method runs a use case through UseCaseHandler and
 * passes the result to the view, which moves it onto the UI thread. getLinkcode and getVideoQrCode
 * reschedule themselves on a static Handler. The link code refreshes after at least sixty seconds,
 * whether the request succeeds or fails. The QR code retries every second until a download URL and
 * a link code are both stored and the request succeeds. stop removes both pending runnables.
 * isBackDoorKey keeps its place in a fixed nine-key d-pad sequence across calls.
 */
package com.belnelia.tvliveremote.pages.portal.oldPages;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.RecommendPoster;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAD;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

public class TVLivePresenter implements TVLiveContract.Presenter {

    private static Handler mHandler = new Handler();

    private static HandlerThread sHandlerThread = new HandlerThread("old-portal-thread");

    static {
        sHandlerThread.start();
    }

    private static Handler sHandler = new Handler(sHandlerThread.getLooper());

    @NonNull
    private final TVLiveContract.View mView;

    @NonNull
    private final UseCaseHandler mUseCaseHandler;

    @NonNull
    private final GetQrcode mGetQrcode;

    @NonNull
    private final GetLinkcode mGetLinkcode;

    @NonNull
    private final GetDeviceInfo mGetDeviceInfo;

    @NonNull
    private final GetAD mGetAD;

    /**
     * Retry delay in seconds while the QR code cannot be built yet.
     */
    private static final int QRCODEEXPTIME = 1; //s
    /**
     * Lower bound, in seconds, on the link code refresh delay.
     */
    private static final int LINKCODEEXPTIME = 60; //s
    /**
     * Number of sequence keys matched so far; it returns to 0 on a wrong key or a full match.
     */
    private int keyIndex = 0;

    private int[] backDoorKey = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent
            .KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT};

    public TVLivePresenter(@NonNull UseCaseHandler useCaseHandler,
                           @NonNull TVLiveContract.View view,
                           @NonNull GetQrcode getQrcode,
                           @NonNull GetLinkcode getLinkcode,
                           @NonNull GetDeviceInfo getDeviceInfo,
                           @NonNull GetAD getAD) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetQrcode = getQrcode;
        mGetLinkcode = getLinkcode;
        mGetDeviceInfo = getDeviceInfo;
        mGetAD = getAD;

        // Registers with the view during construction, so the view holds this presenter before the
        // constructor returns.
        mView.setPresenter(this);
    }

    @Override
    public void getDeviceInfo() {
        mUseCaseHandler.execute(mGetDeviceInfo, new GetDeviceInfo.RequestValues(),
                new UseCaseDefaultCallback<GetDeviceInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetDeviceInfo.ResponseValue response) {
                        mView.refreshDeviceInfo(response.getDeviceInfo());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public void getLinkcode() {
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(),
                new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetLinkcode.ResponseValue response) {
                        LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                        mView.refreshLinkcode(linkCodeInfo);
                        // Writes only when the code changed; getVideoQrCode needs a non-empty
                        // stored code before it will request a QR code.
                        if (!SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode()))
                            SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                        // Expiry in seconds, raised to at least 60: an expiry of 30 waits 60 s,
                        // while 300 stays 300.
                        int delayed = linkCodeInfo.getExptime();
                        if (delayed < LINKCODEEXPTIME) delayed = LINKCODEEXPTIME;
                        refreshLinkcode(delayed);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure it retries after 60 seconds, so polling continues until stop.
                        refreshLinkcode(LINKCODEEXPTIME);
                    }
                });
    }


    @Override
    public void getVideoQrCode() {
        String url = SPUtil.getString("qrcode_phone_dl_url", "");
        String mesLinkCode = SPUtil.getString("mes_linkcode", "");
        int size = (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_qr_code_size);
        // If either preference is empty, it tries again in one second without running the use
        // case.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mesLinkCode)) {
            refreshQrcode(QRCODEEXPTIME);
            return;
        }
        mUseCaseHandler.execute(mGetQrcode, new GetQrcode.RequestValues(url, size),
                new UseCaseDefaultCallback<GetQrcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetQrcode.ResponseValue response) {
                        mView.refreshVideoQrcode(response.getQrCode());
                    }

                    @Override
                    public void onError(Exception e) {
                        refreshQrcode(QRCODEEXPTIME);
                    }
                });
    }

    @Override
    public void getAD() {
        mUseCaseHandler.execute(mGetAD, new GetAD.RequestValues(),
                new UseCaseDefaultCallback<GetAD.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAD.ResponseValue response) {
                        try {
                            RecommendPoster recommendPoster = response.getRecommendPoster();
                            // Only a non-empty list reaches the view; a null or empty one leaves
                            // the current adverts, while an exception or a use-case error sends
                            // null.
                            if (recommendPoster != null && recommendPoster.getPosterList() != null && recommendPoster
                                    .getPosterList().size() > 0) {
                                mView.refreshAD(recommendPoster);
                            }
                        } catch (Exception e) {
                            mView.refreshAD(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        mView.refreshAD(null);
                    }
                });
    }

    @Override
    public boolean isBackDoorKey(int keyCode) {
        boolean isCloseBackDoorApk = false;

        // A wrong key resets the count without being compared again to the first key: for LEFT,
        // UP, UP, the second UP resets to 0 and does not start a new match.
        if (keyCode == backDoorKey[keyIndex]) {
            keyIndex++;
            // Nine matches in a row return true once and start over from the first key.
            if (keyIndex == backDoorKey.length) {
                keyIndex = 0;
                isCloseBackDoorApk = true;
            }
        } else {
            keyIndex = 0;
        }

        return isCloseBackDoorApk;
    }

    @Override
    public void xmppLogin() {
        Intent intent = new Intent();
        intent.setAction("com.belnelia.login");
        intent.setPackage(BaseApplication.getContext().getPackageName());
        BaseApplication.getContext().sendBroadcast(intent);
    }

    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    @Override
    public void stop() {
        // Removes only pending reposts; a use case already running can still reach its callback
        // and schedule a new one.
        mHandler.removeCallbacks(linkCode);
        mHandler.removeCallbacks(qrCode);
    }

    @Override
    public void start() {

    }

    private void refreshLinkcode(int delayed) {
        mHandler.removeCallbacks(linkCode);
        // Removing first keeps at most one pending link-code refresh; the delay is converted from
        // seconds to milliseconds.
        mHandler.postDelayed(linkCode, delayed * 1000);
    }

    private Runnable qrCode = new Runnable() {
        @Override
        public void run() {
            getVideoQrCode();
        }
    };

    private void refreshQrcode(int delayed) {
        // Same single-pending rule for the QR code retry; one second becomes 1000 ms.
        mHandler.removeCallbacks(qrCode);
        mHandler.postDelayed(qrCode, delayed * 1000);
    }
}
