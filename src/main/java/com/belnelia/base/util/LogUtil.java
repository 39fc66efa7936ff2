/*
 * Forwards tagged messages to the platform log, with a default tag for untagged errors. It also
 * holds at most one registered callback in a static field until that callback is removed.
 */
package com.belnelia.base.util;

import android.util.Log;

import com.belnelia.tvliveremote.IAgentInterface;

/**
 * The app's log; keeps the agent's log callback while one is registered.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "belnelia";

    private static IAgentInterface sLogCallback;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void addLogCallback(IAgentInterface callback) {
        // A later registration replaces the earlier one.
        sLogCallback = callback;
    }

    public static void removeLogCallback() {
        sLogCallback = null;
    }
}
