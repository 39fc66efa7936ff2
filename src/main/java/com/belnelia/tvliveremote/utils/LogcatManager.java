/*
 * Runs at most one logcat child process at a time, which writes time-stamped lines to logcat.txt
 * in the app's files directory. Start and stop are synchronized on the shared instance, so they
 * cannot race over mProcess.
 */
package com.belnelia.tvliveremote.utils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Dumps the system log (logcat) into files/logcat.txt while switched on from the backdoor page.
 */
public class LogcatManager {

    private static final String TAG = "LogcatManager";

    private static LogcatManager sInstance;

    private java.lang.Process mProcess;

    public static synchronized LogcatManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogcatManager();
        }
        return sInstance;
    }

    public synchronized void startLogcatManager() {
        // A running process is kept, and no second logcat is started.
        if (mProcess != null) {
            return;
        }
        File file = new File(BaseApplication.getContext().getFilesDir(), "logcat.txt");
        try {
            // With -f, logcat writes the file itself, and stderr is merged into stdout. A failed
            // start leaves mProcess null so that a later call can retry.
            mProcess = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            LogUtil.d(TAG, "logcat to " + file);
        } catch (IOException e) {
            LogUtil.e(TAG, "logcat: " + e.getMessage());
        }
    }

    public synchronized void stopLogcatManager() {
        if (mProcess != null) {
            mProcess.destroy();
            // Cleared after destroy so that startLogcatManager can launch a new process.
            mProcess = null;
        }
    }
}
