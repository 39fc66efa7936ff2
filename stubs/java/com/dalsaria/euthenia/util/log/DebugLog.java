/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): its debug log.
 */
package com.dalsaria.euthenia.util.log;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
