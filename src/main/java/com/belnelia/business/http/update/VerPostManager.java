package com.belnelia.business.http.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.ICallback;
import com.belnelia.business.http.PubPostManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries of the update server (setting "update_request_url"). An application is asked for as
 * "{type}_{name}_{installed version}" (type 1 this app, 2 the plugin, 3 the player libraries), as
 * AppUrl asks for the player libraries.
 */
public class VerPostManager {

    private static final String TAG = "VerPostManager";

    /** Where the app's own update is downloaded; BaseActivity looks for it there. */
    public static final String UPDATE_FILE = "com.belnelia.tvliveremote.update";

    private static String url(String path) {
        return SPUtil.getString("update_request_url", "") + path;
    }

    /** Asks for a newer version of this app. */
    public static void queryUpdateInfo(ICallback callback) {
        Context context = BaseApplication.getContext();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        queryUpdateInfo("1_" + context.getPackageName() + "_" + versionCode, PackageUtil.getChannel(), "1", callback);
    }

    public static void queryUpdateInfo(String application, String channel, String version, ICallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("application", application);
        params.put("channelId", channel);
        params.put("system", "0");
        params.put("terminaltype", "1");
        params.put("version", version);
        PubPostManager.simpleGet(url("/versionupdate"), params, callback);
    }

    /** The update settings of this channel, e.g. the check interval "succInterval" in seconds. */
    public static void queryUpdateConfig(ICallback callback) {
        PubPostManager.simpleGet(url("/updateconfig"),
                Collections.singletonMap("channelId", PackageUtil.getChannel()), callback);
    }

    /** Downloads the app's update to {@link Constants.Update#DOWNLOAD_PATH}/{@link #UPDATE_FILE}. */
    public static void downloadFile(String url, ICallback callback) {
        PubPostManager.simpleDownload(url, null, Constants.Update.DOWNLOAD_PATH, UPDATE_FILE, callback);
    }
}
