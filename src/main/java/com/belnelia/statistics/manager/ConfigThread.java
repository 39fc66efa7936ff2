/*
 * Runs a request on its own looper that asks each url from UrlManager for its config and then
 * posts itself again, so requests repeat until the thread quits. The delay is read again each
 * round from ReportThread's strategy, so a new updateTime takes effect from the next round.
 */
package com.belnelia.statistics.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.belnelia.statistics.constant.Constants;
import com.belnelia.statistics.net.NetReport;
import com.belnelia.statistics.utils.CommonUtil;

/**
 * Asks for the terminal and server config at start and again every updateTime minutes.
 */
public class ConfigThread extends HandlerThread {
    private static final String TAG = "ConfigThread";

    private static ConfigThread sInstance;

    private Handler mHandler;

    private final Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            for (UrlManager.Url url : UrlManager.getUrls()) {
                NetReport.getInstance(CommonUtil.getContext()).requestConfigInfo(url);
            }
            // Clamped to at least one minute: an updateTime of 0 or less waits one ONE_MINUTE
            // instead of reposting at once.
            int minutes = Math.max(1, ReportThread.getConfig(Constants.EXTRA_UPDATE_TIME,
                    Constants.EXTRA_UPDATE_TIME_DEFAULT));
            mHandler.postDelayed(this, (long) minutes * Constants.ONE_MINUTE);
        }
    };

    private ConfigThread() {
        super(TAG);
    }

    public static synchronized ConfigThread getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigThread();
            // The thread must be started before getLooper, which waits until the looper exists.
            sInstance.start();
            sInstance.mHandler = new Handler(sInstance.getLooper());
            sInstance.mHandler.post(sInstance.mRequest);
        }
        return sInstance;
    }

    @Override
    public boolean quit() {
        synchronized (ConfigThread.class) {
            // Cleared only while it still names this thread, so the next getInstance builds and
            // starts a fresh one; quitting also drops the pending repost.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        return super.quit();
    }
}
