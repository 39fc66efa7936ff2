package com.belnelia;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context for the static helpers.
 */
public class BaseApplication extends Application {

    private static Context sContext;

    /**
     * Set once the live channel groups have been loaded.
     */
    public static boolean isGroupsLoaded;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
