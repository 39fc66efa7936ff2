package com.belnelia.tvliveremote.utils;

import android.os.Process;

import com.belnelia.base.util.LogUtil;

/**
 * The scheduling priority of the process's main thread: foreground while the service idles, back
 * to default while an app is downloaded and installed, so that the system installer gets the box.
 */
public class PriorityUtil {

    private static final String TAG = "PriorityUtil";

    public static void startForeground() {
        setPriority(Process.THREAD_PRIORITY_FOREGROUND);
    }

    public static void stopForeground() {
        setPriority(Process.THREAD_PRIORITY_DEFAULT);
    }

    private static void setPriority(int priority) {
        try {
            // the main thread's id is the process id
            Process.setThreadPriority(Process.myPid(), priority);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
