/*
 * Runs the library screen's requests through the use case handler and passes the results to the
 * view. Library pages are fetched in order: curPage advances as each request is sent, pageCount
 * from the latest response's pager blocks requests past the last page, and reset starts again at
 * page 1. The link code reloads itself, because each result schedules the next fetch on the main
 * handler no sooner than 60 seconds later, until stop removes it. A delete is reported to the view
 * only when the server returns "0".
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
import com.belnelia.tvliveremote.pages.launcher.usecase.DeletePrivateLibrary;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPrivateLibrary;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;

public class UserLibraryMorePresenter implements UserLibraryMoreContract.Presenter {

    private final UseCaseHandler mUseCaseHandler;

    private final UserLibraryMoreContract.View mView;

    private final GetDeviceInfo mGetDeviceInfo;

    private final GetLinkcode mGetLinkcode;

    private final GetPrivateLibrary mGetPrivateLibrary;

    private final String TAG ="UserLibraryMorePresenter";

    /**
     * Minimum number of seconds between link code refreshes, and also the retry delay after a
     * failed fetch.
     */
    private static final int LINKCODEEXPTIME = 60;

    private DeletePrivateLibrary mDelteLibrary = new DeletePrivateLibrary();

    /**
     * Stays at Integer.MAX_VALUE until a response carries a pager, so the first page is never
     * blocked.
     */
    private int pageCount = Integer.MAX_VALUE;
    private int curPage = 1;

    /**
     * Started once when the class loads and shared by all instances.
     */
    private static HandlerThread sHandlerThread = new HandlerThread(
            "user-more-library-thread");
    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }
    private static Handler sHandler;
    /**
     * Static, so every presenter posts to one main-thread handler; stop removes only this
     * instance's runnable from it.
     */
    private static Handler mHandler = new Handler();

    public UserLibraryMorePresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull UserLibraryMoreContract.View view,
                                    @NonNull GetDeviceInfo getDeviceInfo, @NonNull GetLinkcode getLinkcode,
                                    @NonNull GetPrivateLibrary GetPrivateLibrary
    ) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetDeviceInfo = getDeviceInfo;
        mGetLinkcode = getLinkcode;
        mGetPrivateLibrary = GetPrivateLibrary;

        // Registers with the view; the library activity's setPresenter ignores it.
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
    /**
     * Re-enters getLinkcode, whose callbacks post this runnable again, forming the refresh loop.
     */
    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    /**
     * Removing before posting keeps at most one pending refresh per presenter. The delay is in
     * seconds, so 60 becomes 60000 ms.
     */
    private void refreshLinkcode(int delayed){
        mHandler.removeCallbacks(linkCode);
        mHandler.postDelayed(linkCode, delayed * 1000);
    }

    @Override
    public void getLinkcode() {
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(),
                new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetLinkcode.ResponseValue response) {
                        LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                        mView.refreshLinkcode(linkCodeInfo);

                        // The verify code is written to preferences under mes_linkcode only when
                        // it differs from the stored one.
                        if(!SPUtil.getString("mes_linkcode","").equals(linkCodeInfo.getVerifyCode())){
                            SPUtil.putString("mes_linkcode",linkCodeInfo.getVerifyCode());
                        }

                        // The server's expiry time is raised to the minimum: an exptime of 30
                        // waits 60 seconds, while 120 stays 120.
                        int delayed = linkCodeInfo.getExptime();
                        if (delayed < LINKCODEEXPTIME) {
                            delayed = LINKCODEEXPTIME;
                        }
                        refreshLinkcode(delayed);
                    }

                    @Override
                    public void onError(Exception e) {

                        // After a failure the loop continues, retrying after 60 seconds.
                        refreshLinkcode(LINKCODEEXPTIME);
                    }
                });
    }

    @Override
    public void getUserLibraryInfoFromNet(int pageSiez, String deviceId,boolean reset) {
        // reset starts over from page 1 and forgets the last known pageCount.
        if(reset){
            curPage = 1;
            pageCount = Integer.MAX_VALUE;
        }
        // The field curPage is passed along, so a reset request always asks for page 1.
        getUserLibraryInfoFromNet(deviceId,curPage,pageSiez,reset);
    }

    /**
     * Sends one page request and advances the field; the page to send is passed in because the
     * field changes once the request has been issued.
     */
    private synchronized void getUserLibraryInfoFromNet(final String deviceId, final int curPage, final int pageSiez, final boolean reset) {
        // Example: with pageCount 3, once page 3 has been sent curPage is 4, and this returns
        // without a request.
        if(curPage>pageCount){
            LogUtil.d(TAG,"pageCount:"+pageCount+",curPage:"+curPage+", no need to request");
            return;
        }
        GetPrivateLibrary.RequestValues requestValues = new GetPrivateLibrary.RequestValues();
        requestValues.setPage(curPage);
        requestValues.setPageSiez(pageSiez);
        requestValues.setDeviceId(deviceId);
        mUseCaseHandler.execute(mGetPrivateLibrary, requestValues, new UseCaseDefaultCallback<GetPrivateLibrary.ResponseValue>() {
            @Override
            public void onSuccess(GetPrivateLibrary.ResponseValue response) {
                super.onSuccess(response);
                // A null response or missing body reaches the view as a null list, which the view
                // handles as an empty page.
                mView.refreshUserLibraryInfo(response != null && response.getResponse() != null
                        ? response.getResponse().getResult() : null, reset);
                if(response!=null && response.getResponse()!=null && response.getResponse().getPager()!=null){
                    // pageCount is updated only after the view has handled the page, and only when
                    // a pager is present.
                    pageCount = response.getResponse().getPager().getPageCount();
                }

            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                UserLibraryMorePresenter.this.curPage = curPage;
            }
        });
        // The parameter shadows the field. The field advances when the request is sent and goes
        // back to the failed page when the request fails.
        this.curPage++;
    }

    @Override
    public void getUserLibraryInfoFromProvider(String deviceId) {
    }



    @Override
    public void deleteLibraryVideo(String deviceId,String movieId,final int position) {

        DeletePrivateLibrary.RequestValues requestValues = new DeletePrivateLibrary.RequestValues();
        requestValues.setDeviceId(deviceId);
        requestValues.setMovieId(movieId);
        mUseCaseHandler.execute(mDelteLibrary, requestValues, new UseCaseDefaultCallback<DeletePrivateLibrary.ResponseValue>() {
            @Override
            public void onSuccess(DeletePrivateLibrary.ResponseValue response) {
                super.onSuccess(response);
                // Only a ret of "0" counts as success; any other code leaves the view's list
                // unchanged.
                if(response.getResponse() !=null && "0".equals(response.getResponse().getRet())){
                    mView.deleteLibraryVideoSuccess(position);
                }
            }
        });
    }
}
