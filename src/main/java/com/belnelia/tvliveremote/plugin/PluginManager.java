/*
 * Runs the plugin update on a looper the caller gives. checkAndInstall queries the update server
 * with the installed plugin version. download parses the reply and fetches the first offered
 * package into one fixed file. announce then sends an ordered UPDATEPLUGIN broadcast, limited to
 * this app, that carries the update info. mInfo is set only after a download succeeds, and it lets
 * the install-action receiver announce the same file again. init must come before checkAndInstall,
 * which posts to the handler that init creates.
 */
package com.belnelia.tvliveremote.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.business.UtilCallback;
import com.belnelia.business.http.PubPostManager;
import com.belnelia.business.http.update.VerPostManager;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.nmagent.update.UpgradeReceiver;

import java.io.File;
import java.util.List;

/**
 * The plugin app (com.belnelia.tvplugin): asks the update server for a newer one, downloads it to
 * {@link Constants.Plugin#DOWNLOAD_PATH} and announces it (ordered UPDATEPLUGIN), so that a page
 * offers to install it. "com.belnelia.install.plugin" with isForcePop announces a downloaded one
 * again.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    public static final String PLUGIN_PACKAGE = "com.belnelia.tvplugin";

    /**
     * The name of the downloaded package inside DOWNLOAD_PATH, and the receiver checks that it
     * exists before announcing again.
     */
    static final String PLUGIN_FILE = "com.belnelia.tvplugin.update";

    private static final String ACTION_INSTALL_PLUGIN = "com.belnelia.install.plugin";

    private static PluginManager sInstance;

    /**
     * Null until init, so it also shows whether the receiver has been registered.
     */
    private Handler mHandler;

    /**
     * Info of the last package downloaded in this process, or null if none has finished yet.
     */
    private ResponseInfo.UpdateinfoBean mInfo;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Announces again only if all four hold: the intent targets this app, isForcePop is
            // true, a download has succeeded, and the file is still on disk.
            if (context.getPackageName().equals(intent.getPackage())
                    && intent.getBooleanExtra("isForcePop", false) && mInfo != null
                    && new File(Constants.Plugin.DOWNLOAD_PATH, PLUGIN_FILE).exists()) {
                announce(mInfo);
            }
        }
    };

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    /** The checks run on this looper. */
    public void init(Looper looper) {
        // Only the first init registers the receiver, and later calls just swap the handler, so
        // the receiver is never registered twice.
        if (mHandler == null) {
            BaseApplication.getContext().registerReceiver(mReceiver, new IntentFilter(ACTION_INSTALL_PLUGIN));
        }
        mHandler = new Handler(looper);
    }

    public void checkAndInstall() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With plugin versionCode 5 installed the key is "2_com.belnelia.tvplugin_5", and
                // with no plugin it ends in "_0".
                VerPostManager.queryUpdateInfo("2_" + PLUGIN_PACKAGE + "_" + installedVersion(),
                        PackageUtil.getChannel(), "2", new UtilCallback() {
                            @Override
                            public void onSuccess(String result) {
                                download(result);
                            }

                            @Override
                            public void onError(String error, String name) {
                                LogUtil.e(TAG, "plugin query: " + error);
                            }
                        });
            }
        });
    }

    /**
     * versionCode of the installed plugin, or 0 when the package is absent, which lets any offered
     * version count as newer.
     */
    private static int installedVersion() {
        try {
            return BaseApplication.getContext().getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Takes the first list entry only when ret is "0" and the list is non-empty, and a parse
     * exception counts as no update, just as an empty update URL does.
     */
    private void download(String result) {
        ResponseInfo.UpdateinfoBean info = null;
        try {
            ResponseInfo response = JsonUtil.getInstance().fromJson(result, ResponseInfo.class);
            List<ResponseInfo.UpdateinfoBean> list = response == null ? null : response.getUpdateinfo();
            if (response != null && "0".equals(response.getRet()) && list != null && !list.isEmpty()) {
                info = list.get(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "plugin query: " + e.getMessage());
        }
        if (info == null || TextUtils.isEmpty(info.getUpdateurl())) {
            LogUtil.d(TAG, "no plugin update");
            return;
        }
        // Final copy so the download callback can use it.
        final ResponseInfo.UpdateinfoBean found = info;
        PubPostManager.simpleDownload(info.getUpdateurl(), null, Constants.Plugin.DOWNLOAD_PATH, PLUGIN_FILE,
                new UtilCallback() {
                    @Override
                    public void onSuccess(String path) {
                        // Stored only on success, so the receiver cannot announce a file that
                        // failed to download.
                        mInfo = found;
                        announce(found);
                    }

                    @Override
                    public void onError(String error, String name) {
                        LogUtil.e(TAG, "plugin download: " + error);
                    }
                });
    }

    private void announce(ResponseInfo.UpdateinfoBean info) {
        LogUtil.d(TAG, " --KEYPATH-- plugin " + info.getUpdateversion() + " ready");
        Context context = BaseApplication.getContext();
        Intent intent = new Intent(UpgradeReceiver.ACTION_UPDATEPLUGIN);
        // setPackage keeps the broadcast inside this app, and because it is ordered its receivers
        // get it one at a time by priority.
        intent.setPackage(context.getPackageName());
        intent.putExtra(UpgradeReceiver.EXTRA_INFO, info);
        context.sendOrderedBroadcast(intent, null);
    }
}
