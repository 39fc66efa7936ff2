/*
 * Reads this app's manifest meta-data and version name through the package manager. Each lookup
 * uses the application context, and a failed lookup is logged and answered with null or an empty
 * string.
 */
package com.belnelia.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belnelia.BaseApplication;

/**
 * The app's own package facts: version and the manifest's meta-data.
 */
public class PackageUtil {

    private static final String TAG = "PackageUtil";

    public static String getAppMetaData(String name) {
        Context context = BaseApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(name);
                // Non-string meta-data, such as a number, is returned in its String.valueOf form;
                // a missing key gives null.
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    public static String getChannel() {
        // Null when the manifest has no such entry.
        return getAppMetaData("UMENG_CHANNEL");
    }

    public static String getAppkey() {
        return getAppMetaData("UMENG_APPKEY");
    }

    public static String getVersionName() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
            // Returns an empty string, not null, when the package cannot be found.
            return "";
        }
    }
}
