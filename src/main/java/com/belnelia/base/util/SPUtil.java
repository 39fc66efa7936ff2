/*
 * Stores string, int and boolean settings in one named preferences file. Each call fetches the
 * preferences object again, and each write is committed before the method returns.
 */
package com.belnelia.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelia.BaseApplication;

/**
 * The app's settings. They are read afresh on each call, so that a value one process writes is
 * seen by the others.
 */
public class SPUtil {

    private static final String NAME = "belnelia_config";

    @SuppressWarnings("deprecation")
    private static SharedPreferences preferences() {
        // MODE_MULTI_PROCESS makes this lookup reload the file when another process has changed
        // it; the mode is deprecated, hence the warning suppression.
        return BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread, so it is best kept off the
        // main thread; its success result is dropped.
        preferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).commit();
    }
}
