package com.belnelia.statistics.utils;

import android.content.Context;

/**
 * Holds the application context for the statistics engine.
 */
public class CommonUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
