/*
 * Drives the play history screen by running the device info and link code use cases through the
 * use case handler and passing their results to the view. The link code refreshes itself: each
 * answer schedules the next request on a shared handler, and only stop ends that loop. Play
 * history is read from a local cache one page per call, with a page counter that only moves
 * forward.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.launcher.usecase.DeletePrivateLibrary;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;

import java.util.List;

public class PlayHistoryPresenter implements PlayHistoryContract.Presenter {
    private final String TAG = "PlayHistoryPresenter";
    @NonNull
    private final UseCaseHandler mUseCaseHandler;
    @NonNull
    private final PlayHistoryContract.View mView;

    private final GetDeviceInfo mGetDeviceInfo;

    private final GetLinkcode mGetLinkcode;

    private static final int LINKCODEEXPTIME = 60;

    private DeletePrivateLibrary mDelteLibrary;

    private int pageCount = Integer.MAX_VALUE;

    private int curPage = 1;
    private static final HandlerThread sHandlerThread = new HandlerThread("user-play-history-thread");
    private static final Handler sHandler;

    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Static, so every instance posts to one handler bound to the looper of the thread that first
     * loads this class. removeCallbacks with this instance's own runnable leaves posts from other
     * instances in place.
     */
    private static Handler mHandler = new Handler();

    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    /**
     * Registers itself with the view at construction, so the view holds its presenter before any
     * request is made.
     */
    public PlayHistoryPresenter(@NonNull UseCaseHandler useCaseHandler,
                                @NonNull PlayHistoryContract.View view,
                                @NonNull GetDeviceInfo mGetDeviceInfo,
                                @NonNull GetLinkcode mGetLinkcode) {
        mDelteLibrary = new DeletePrivateLibrary();
        mUseCaseHandler = useCaseHandler;
        mView = view;
        this.mGetDeviceInfo = mGetDeviceInfo;
        this.mGetLinkcode = mGetLinkcode;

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
                PlayHistoryPresenter.this.mView.refreshDeviceInfo(response.getDeviceInfo());
            }

            // Failures are ignored, so the view keeps whatever device details it showed before.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Takes seconds and posts after time * 1000 ms, so 60 gives 60000. The earlier post is removed
     * first, so at most one refresh of this runnable is pending.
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
                PlayHistoryPresenter.this.mView.refreshLinkcode(linkCodeInfo);
                // The verify code is written to mes_linkcode only when it differs from the stored
                // one.
                if (!(SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode()))) {
                    SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                }
                int time = linkCodeInfo.getExptime();
                // The next refresh waits at least 60 seconds: an expiry of 30 becomes 60, while
                // 300 stays 300.
                if (time < LINKCODEEXPTIME) {
                    time = LINKCODEEXPTIME;
                }
                refreshLinkcode(time);
            }

            @Override
            public void onError(Exception e) {
                // A failed request is retried after 60 seconds, so the loop keeps running until
                // stop.
                refreshLinkcode(LINKCODEEXPTIME);
            }
        });
    }

    @Override
    public void getUserLibraryInfoFromProvider() {
        getCache();
    }

    /**
     * Synchronized so two callers never read the same page before the counter moves. The first
     * call reads page 1, the next page 2, and so on.
     */
    private synchronized void getCache() {
        List<PlayHistoryBean> cacheHistory = PlayHistoryManager.getCacheHistory(curPage);
        mView.refreshUserLibraryInfo(cacheHistory);
        curPage++;
    }

    @Override
    public void deleteLibraryVideo(PlayHistoryBean video, int position) {
        // Once the delete call returns, the view is given the same position so it can drop that
        // row.
        PlayHistoryManager.delete(video);
        mView.deleteLibraryVideoSuccess(position);
    }
}
