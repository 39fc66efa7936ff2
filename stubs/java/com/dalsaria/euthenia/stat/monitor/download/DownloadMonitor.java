/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): watches time-critical downloads and
 * logs each step with the time since the download started.
 */
package com.dalsaria.euthenia.stat.monitor.download;

import com.dalsaria.euthenia.util.log.DebugLog;

public class DownloadMonitor {

    private static final String TAG = "DownloadMonitor";

    private static final DownloadMonitor sInstance = new DownloadMonitor();

    private long mStartTime;

    private DownloadMonitor() {
    }

    public static DownloadMonitor getInstance() {
        return sInstance;
    }

    public synchronized void onStart() {
        mStartTime = System.currentTimeMillis();
        DebugLog.log(TAG, "start");
    }

    public void onConnected() {
        report("connected");
    }

    public void onTimeout() {
        report("slow");
    }

    public void onSuccess() {
        report("success");
    }

    public void onError() {
        report("error");
    }

    private synchronized void report(String step) {
        DebugLog.log(TAG, step + " after " + (System.currentTimeMillis() - mStartTime) + " ms");
    }
}
