/*
 * Turns an update broadcast that reached this receiver into a start of UpdateActivity. The action
 * picks the downloaded file and a type, and the intent passes along the offered version and
 * whether the update is forced. Nothing happens when the broadcast is addressed to another
 * package, carries an unknown action, or when the file is not on disk yet.
 */
package com.belnelia.nmagent.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnelia.base.util.Constants;
import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.tvliveremote.pages.update.UpdateActivity;

import java.io.File;

/**
 * Takes the ordered update broadcasts (UPDATESELF for the app, UPDATEPLUGIN for the plugin) that
 * no page took: opens UpdateActivity for the downloaded file. The pages (BaseActivity) extend it,
 * show the dialog themselves and abort the broadcast; AssistService registers this one below them.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    private static final String TAG = "UpgradeReceiver";

    public static final String ACTION_UPDATESELF = "com.belnelia.tvliveremote.action.UPDATESELF";
    public static final String ACTION_UPDATEPLUGIN = "com.belnelia.tvliveremote.action.UPDATEPLUGIN";
    public static final String EXTRA_INFO = "com.belnelia.tvliveremote.extra.INFO";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts sent explicitly to this app's package are handled; an implicit broadcast
        // has a null package, fails the equals test and is ignored.
        if (!context.getPackageName().equals(intent.getPackage())) {
            return;
        }
        File file;
        int type;
        if (ACTION_UPDATESELF.equals(intent.getAction())) {
            file = new File(Constants.Update.DOWNLOAD_PATH, "com.belnelia.tvliveremote.update");
            // Type 1 marks the app itself and 2 the plugin; UpdateActivity gets it as the TYPE
            // extra.
            type = 1;
        } else if (ACTION_UPDATEPLUGIN.equals(intent.getAction())) {
            file = new File(Constants.Plugin.DOWNLOAD_PATH, "com.belnelia.tvplugin.update");
            type = 2;
        } else {
            return;
        }
        if (!file.exists()) {
            LogUtil.d(TAG, "update file missing: " + file);
            return;
        }
        ResponseInfo.UpdateinfoBean info = (ResponseInfo.UpdateinfoBean) intent.getSerializableExtra(EXTRA_INFO);
        Intent update = new Intent(context, UpdateActivity.class);
        // A receiver's context is not an activity, so the new activity needs its own task.
        update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        update.putExtra(EXTRA_INFO, info);
        update.putExtra("com.belnelia.tvliveremote.extra.FILE", file);
        update.putExtra("com.belnelia.tvliveremote.extra.TYPE", type);
        // info is null when the sender put none, which gives false; otherwise updatetype 4 gives
        // false (the user may decline) and, for example, 1 gives true.
        update.putExtra("com.belnelia.nmagent.extra.UPDATEFORCE", info != null && info.getUpdatetype() != 4);
        context.startActivity(update);
    }
}
