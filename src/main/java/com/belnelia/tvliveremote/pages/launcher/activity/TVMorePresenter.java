/*
 * Drives the program list screen by running the device info, link code and recommendation page use
 * cases through the use case handler and passing results to the view. The link code refreshes
 * itself on a shared handler until stop is called. Recommendation pages are fetched one per call.
 * The page counter advances when a request is sent and rolls back when it fails. Requests stop
 * once the counter passes the page count from the last response.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.launcher.model.request.GetRecommendBitProgramsRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetRecommendBitProgramsResponse;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetRecommendBitPrograms;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;

import java.util.List;

public class TVMorePresenter implements TVMoreContract.Presenter {
    private final String TAG = "TVMorePresenter";
    @NonNull
    private final UseCaseHandler mUseCaseHandler;
    @NonNull
    private final TVMoreContract.View mView;

    private final GetDeviceInfo mGetDeviceInfo;

    private final GetLinkcode mGetLinkcode;

    private final GetRecommendBitPrograms mGetRecommendBitPrograms;

    private static final int LINKCODEEXPTIME = 60;
    /**
     * Starts at Integer.MAX_VALUE, so no request is blocked until a response supplies the real
     * count.
     */
    private int pageCount = Integer.MAX_VALUE;

    /**
     * The page that the next getRecommendBitProgram call will request, starting at 1.
     */
    private int curPage = 1;
    private static final HandlerThread sHandlerThread = new HandlerThread("tvmore-thread");
    private static final Handler sHandler;

    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Static and shared by all instances; posts run on the looper of the thread that first loads
     * this class.
     */
    private static Handler mHandler = new Handler();

    /**
     * Each run fetches a new link code, whose answer schedules the next run, forming a loop that
     * stop ends.
     */
    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    public TVMorePresenter(@NonNull UseCaseHandler useCaseHandler,
                           @NonNull TVMoreContract.View view,
                           @NonNull GetDeviceInfo mGetDeviceInfo,
                           @NonNull GetLinkcode mGetLinkcode,
                           @NonNull GetRecommendBitPrograms mGetRecommendBitPrograms) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        this.mGetDeviceInfo = mGetDeviceInfo;
        this.mGetLinkcode = mGetLinkcode;
        this.mGetRecommendBitPrograms = mGetRecommendBitPrograms;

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
        mUseCaseHandler.execute(mGetDeviceInfo, new GetDeviceInfo.RequestValues(), new UseCaseDefaultCallback<GetDeviceInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetDeviceInfo.ResponseValue response) {
                TVMorePresenter.this.mView.refreshDeviceInfo(response.getDeviceInfo());
            }

            // Failures are ignored, so the view keeps its old device details.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Seconds become milliseconds, so 60 gives 60000. Any earlier post is removed, so at most one
     * refresh is pending.
     */
    private void refreshLinkcode(int time) {
        mHandler.removeCallbacks(linkCode);
        mHandler.postDelayed(linkCode, time * 1000);
    }

    @Override
    public void getLinkcode() {
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(), new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
            @Override
            public void onSuccess(GetLinkcode.ResponseValue response) {
                LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                TVMorePresenter.this.mView.refreshLinkcode(linkCodeInfo);
                // The verify code is written to mes_linkcode only when it differs from the stored
                // one.
                if (!(SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode()))) {
                    SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                }
                int time = linkCodeInfo.getExptime();
                // Refreshes wait at least 60 seconds: an expiry of 45 becomes 60, while one of 120
                // stays 120.
                if (time < LINKCODEEXPTIME) {
                    time = LINKCODEEXPTIME;
                }
                refreshLinkcode(time);
            }

            @Override
            public void onError(Exception e) {
                // On failure the loop retries after 60 seconds.
                refreshLinkcode(LINKCODEEXPTIME);
            }
        });
    }

    @Override
    public void getRecommendBitProgram(int pageSize, String recommendBitId) {
        LogUtil.d(TAG, "getRecommendBitProgram:" + recommendBitId + "," + curPage);
        // With pageCount 3, a call with curPage 4 returns here and sends nothing.
        if (curPage > pageCount) {
            LogUtil.d(TAG, "pageCount:" + pageCount + ",curPage:" + curPage + ", no need to request");
            return;
        }
        // Captured so the error path can roll the counter back to this request's page.
        final int page = curPage;
        GetRecommendBitPrograms.RequestValues requestValues = new GetRecommendBitPrograms.RequestValues();
        GetRecommendBitProgramsRequest recommendBitProgramsRequest = new GetRecommendBitProgramsRequest();
        // The city code comes from the area_code preference, falling back to 0.
        recommendBitProgramsRequest.setCityCode(SPUtil.getString("area_code", "0"));
        recommendBitProgramsRequest.setRecommendBitId(recommendBitId);
        recommendBitProgramsRequest.setCurPage(curPage);
        recommendBitProgramsRequest.setPageSize(pageSize);
        requestValues.setRecommendBitProgramsRequest(recommendBitProgramsRequest);

        mUseCaseHandler.execute(mGetRecommendBitPrograms, requestValues,
                new UseCaseDefaultCallback<GetRecommendBitPrograms.ResponseValue>() {
                    @Override
                    public void onSuccess(GetRecommendBitPrograms.ResponseValue response) {
                        super.onSuccess(response);
                        if (response == null)
                            return;

                        GetRecommendBitProgramsResponse recommendBitProgramsResponse = response.getResponse();
                        if (recommendBitProgramsResponse != null) {
                            List<RecommendPrograms> programsList = recommendBitProgramsResponse.getResult();
                            // Only the first result entry is used: its page count replaces
                            // pageCount and its programs go to the view.
                            if (programsList != null && !programsList.isEmpty() && programsList.get(0) != null) {
                                pageCount = programsList.get(0).getPageCount();
                                LogUtil.d(TAG, "refresh view: " + programsList.size());
                                mView.refreshRecommendBitProgram(programsList.get(0).getPrograms());

                            }
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // Sets the counter back to the failed page, so the next call asks for it
                        // again. Pages requested after it are requested again too.
                        curPage = page;
                    }
                });
        // The page advances when the request is sent and goes back to the failed page when the
        // request fails; back-to-back calls request consecutive pages.
        curPage++;
    }
}
