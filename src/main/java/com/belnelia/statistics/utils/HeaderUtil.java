/*
 * Fills a report Header with the app's version name from PackageManager, the channel from
 * PackageUtil and the device model from Build.MODEL.
 */
package com.belnelia.statistics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belnelia.base.util.PackageUtil;
import com.belnelia.statistics.json.StatisticalInfo;

/**
 * Builds the report header of this box and app.
 */
public class HeaderUtil {
    private static final String TAG = "HeaderUtil";

    public static StatisticalInfo.Header build(Context context) {
        StatisticalInfo.Header header = new StatisticalInfo.Header();
        try {
            // If the lookup fails, app_ver stays at the Header's default while channel and model
            // are still filled.
            header.setApp_ver(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        header.setChannel(PackageUtil.getChannel());
        header.setModel(Build.MODEL);
        return header;
    }
}
