package com.belnelia.alibridge;

import android.os.Handler;
import android.os.Looper;

import com.belnelia.alibridge.callback.ConnectListener;
import com.belnelia.alibridge.callback.RegisterListener;
import com.belnelia.base.util.LogUtil;

/**
 * Plain stand-in for the Ali device bridge that "Magic" boxes carry (a device service that this
 * project does not have): it keeps the connect listener, which no link change ever reaches, and
 * answers every registration with a failure, as a box without the bridge service would.
 */
public class AppBridge {

    private static final String TAG = "AppBridge";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static ConnectListener sConnectListener;

    public static void setConnectListener(ConnectListener listener) {
        sConnectListener = listener;
    }

    /** Registers the box at this address; the listener hears the result on the main thread. */
    public static void register(String ip, final RegisterListener listener) {
        LogUtil.d(TAG, "register " + ip + ": no bridge service on this box");
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.result(false);
                }
            }
        });
    }

    /** Drops the registration and the listener. */
    public static void unRegisger() {
        sConnectListener = null;
    }
}
