/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia), which no registry serves: it has no
 * ads, so every splash container reports onFailed and the app shows its own cached ad instead.
 */
package com.dalsaria.euthenia.manager;

import android.app.Activity;

import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.euthenia.util.log.DebugLog;

public class DalsariaAdManager {

    private static final String TAG = "DalsariaAdManager";

    private static final DalsariaAdManager sInstance = new DalsariaAdManager();

    private DalsariaAdManager() {
    }

    public static DalsariaAdManager getInstance() {
        return sInstance;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new SplashAdContainer();
    }

    /**
     * A splash container with no ad to show: open() reports the failure to its listener.
     */
    private static class SplashAdContainer implements IAdContainer {

        private OnAdDisplayListener mListener;

        @Override
        public void setOnAdDisplayListener(OnAdDisplayListener listener) {
            mListener = listener;
        }

        @Override
        public void open() {
            DebugLog.log(TAG, "no splash ad");
            if (mListener != null) {
                mListener.onFailed(new IllegalStateException("no splash ad"));
            }
        }
    }
}
