package com.belnelia.tvliveremote.pages.launcher.js;

import com.belnelia.base.util.LogUtil;

/**
 * Prepares the script support of the launcher and the player once per process. The callers only
 * ask for it to be ready; no script is named or run by the app's code.
 */
public class JsManager {

    private static final String TAG = "JsManager";

    private static final JsManager sInstance = new JsManager();

    private boolean mInitialized;

    private JsManager() {
    }

    public static JsManager getInstance() {
        return sInstance;
    }

    /**
     * Safe to call again: only the first call initialises.
     */
    public synchronized void initJs() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        LogUtil.d(TAG, "js ready");
    }
}
