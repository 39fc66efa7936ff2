/*
 * Binds, with BIND_AUTO_CREATE, the plugin package's service found by its SERVICE action, which
 * starts that service and holds it while bound. A single shared instance tracks the binding in
 * mBound, so repeated bindService calls do nothing while bound. A disconnect clears the flag so
 * that the next call binds again.
 */
package com.belnelia.tvliveremote.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.belnelia.base.util.LogUtil;

/**
 * Keeps the plugin app running while the TV service runs, by binding its service once it is
 * installed.
 */
public class RemotePluginService {

    private static final String TAG = "RemotePluginService";

    private static final String ACTION_PLUGIN_SERVICE = PluginManager.PLUGIN_PACKAGE + ".action.SERVICE";

    private static RemotePluginService sInstance;

    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "plugin service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "plugin service disconnected");
            mBound = false;
        }
    };

    public static synchronized RemotePluginService getInstance() {
        if (sInstance == null) {
            sInstance = new RemotePluginService();
        }
        return sInstance;
    }

    public void bindService(Context context) {
        if (mBound) {
            return;
        }
        try {
            // Checks that the plugin is installed first, and if it is absent it returns with
            // mBound still false, so a later call tries again.
            context.getPackageManager().getPackageInfo(PluginManager.PLUGIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "plugin not installed");
            return;
        }
        Intent intent = new Intent(ACTION_PLUGIN_SERVICE).setPackage(PluginManager.PLUGIN_PACKAGE);
        // bindService returns false when no matching service is found or the bind is refused, and
        // the flag then stays false, so the next call retries.
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
