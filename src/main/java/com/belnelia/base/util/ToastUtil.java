/*
 * Posts toast requests to the main thread, so callers on any thread can use it.
 */
package com.belnelia.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belnelia.BaseApplication;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {

    /**
     * The handler is bound to the main looper, where toasts must be shown.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToastMsg(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, after showToastMsg has already returned.
                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
