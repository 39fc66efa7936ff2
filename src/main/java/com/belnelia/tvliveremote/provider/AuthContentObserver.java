package com.belnelia.tvliveremote.provider;

import android.database.ContentObserver;
import android.os.Handler;

import com.belnelia.app.AppUrl;
import com.belnelia.base.util.LogUtil;

/**
 * Reads the server addresses again when the auth app changes them.
 */
public class AuthContentObserver extends ContentObserver {

    private static final String TAG = "AuthContentObserver";

    public AuthContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        LogUtil.d(TAG, "auth urls changed");
        AppUrl.initUrls();
    }
}
