/*
 * Installs itself as the process-wide default uncaught-exception handler on the first getInstance
 * call, keeping the handler it replaces. On a crash it may record a "crash" event holding the
 * stack trace and wait for it to be written. It then passes the throwable on.
 */
package com.belnelia.statistics.business;

import android.util.Log;

import com.belnelia.statistics.ProxyEngine;
import com.belnelia.statistics.StatisticsConfig;
import com.belnelia.statistics.StatisticsManager;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.CommonUtil;
import com.belnelia.statistics.utils.LogUtil;

/**
 * Records an uncaught exception as a "crash" event (when StatisticsConfig.CATCHE_EXCEPTION is
 * set), then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /** Time given to the event thread to write the event before the process ends. */
    private static final long SAVE_TIME = 1000;

    private static CrashHandler sInstance;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        // Read before the replacement, so the chain leads to the earlier handler; the synchronized
        // getInstance runs this only once, so the handler never chains to itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (StatisticsConfig.CATCHE_EXCEPTION) {
            try {
                StatisticalInfo.EventInfo<String> event = new StatisticalInfo.EventInfo<>();
                event.setTag("crash");
                event.setTime(ProxyEngine.getInstance().getStringTime());
                event.setContent(Log.getStackTraceString(throwable));
                StatisticsManager.getInstance(CommonUtil.getContext()).onEvent(null, event);
                // Runs on the crashing thread; any exception while recording is logged and
                // swallowed, so the earlier handler still runs.
                Thread.sleep(SAVE_TIME);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // With no earlier handler the throwable ends here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
