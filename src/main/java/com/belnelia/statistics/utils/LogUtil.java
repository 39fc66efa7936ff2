/*
 * Forwards debug and error messages to android.util.Log.
 */
package com.belnelia.statistics.utils;

import android.util.Log;

/**
 * The statistics engine's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message, such as a null getMessage(), into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
