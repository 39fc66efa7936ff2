/*
 * Base activity that, while it exists, listens for update, shutdown and connectivity broadcasts
 * and turns them into an update dialog, process exit or EventBus events. onCreate registers a
 * permission-guarded receiver and onDestroy removes it, so broadcasts are handled only between
 * those two calls. Each onResume also broadcasts an update-check request unless the user has
 * cancelled updates. An UPDATESELF or UPDATEPLUGIN intent opens the update dialog when its
 * downloaded file is present. Umeng analytics is told of each resume and pause, and a start report
 * is sent once per creation.
 */
package com.belnelia.tvliveremote.pages;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.nmagent.update.UpgradeReceiver;
import com.belnelia.tvliveremote.pages.event.ConnectedEvent;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.update.UpdateFragment;
import com.belnelia.tvliveremote.pages.update.UpdatePresenter;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity
{

    /**
     * Fragment tags for dialogs; in this class only DIALOG_UPDATE_TAG is used, when the update
     * dialog is shown.
     */
    public static final String DIALOG_DETAIL_TAG = "com.belnelia.tvliveremote.pages.DIALOG_DETAIL_TAG";

    public static final String DIALOG_HINT_TAG = "com.belnelia.tvliveremote.pages.DIALOG_HINT_TAG";
    public static final String DIALOG_UB_TAG = "com.belnelia.tvliveremote.pages.DIALOG_UB_TAG";
    public static final String DIALOG_DM_TAG = "com.belnelia.tvliveremote.pages.DIALOG_DM_TAG";
    public static final String DIALOG_IMAGE_TAG = "com.belnelia.tvliveremote.pages.DIALOG_IMAGE_TAG";
    public static final String DIALOG_QRCODE_TAG = "com.belnelia.tvliveremote.pages.DIALOG_QRCODE_TAG";
    public static final String DIALOG_UPDATE_TAG = "com.belnelia.tvliveremote.pages.DIALOG_HINT_TAG";
    public static final String DIALOG_INSTALL_TAG = "com.belnelia.tvliveremote.pages.DIALOG_INSTALL_TAG";
    public static final String DIALOG_SEARCH_TAG = "com.belnelia.tvliveremote.pages.DIALOG_SEARCH_TAG";
    public static final String DIALOG_BACKDOOR_TAG = "com.belnelia.tvliveremote.pages.DIALOG_BACKDOOR_TAG";
    private static final String TAG = "BaseActivity";

    /**
     * Created in registerUpdateReceiver and cleared in unRegisterUpdateReceiver; null means
     * nothing is registered.
     */
    private PagesReceiver mPagesReceiver;

    /**
     * Update dialog currently held; replaced each time showUpdateDialog runs.
     */
    private UpdateFragment mUpdateFragment;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the receiver active for the
        // activity's whole life, including while paused, so a backgrounded activity still gets
        // update and shutdown broadcasts.
        registerUpdateReceiver();

        StatisticsUtil.reportStart(this);
    }



    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);
        // Runs on every resume, so returning to the activity sends another check request unless
        // updates were cancelled.
        checkUpdate();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unRegisterUpdateReceiver();
    }

    public void checkUpdate()
    {
        // The cancel_by_user flag, read as false when never stored, suppresses the check
        // completely.
        if (!SPUtil.getBoolean("cancel_by_user", false))
        {
            Intent intent = new Intent("com.belnelia.nmagent.action.UPDATECHECK");
            // Setting the package keeps the broadcast inside this app instead of reaching other
            // installed apps.
            intent.setPackage(getPackageName());
            BaseApplication.getContext().sendBroadcast(intent);
        }
    }

    private void showUpdateDialog(ResponseInfo.UpdateinfoBean info, File file, int type)
    {

        // A previous dialog is dismissed only when it is visible; a hidden one is simply replaced
        // in the field.
        if (null != mUpdateFragment && mUpdateFragment.isVisible())
        {
            mUpdateFragment.dismiss();
            mUpdateFragment = null;
        }
        // type is 1 for the app's own update and 2 for a plugin update, as passed by the receiver.
        mUpdateFragment = UpdateFragment.newInstance(info, file, type,false);
        UpdatePresenter presenter = new UpdatePresenter(mUpdateFragment);
        mUpdateFragment.show(getSupportFragmentManager(), DIALOG_UPDATE_TAG);
    }

    /**
     * Inner class so it can call this activity's showUpdateDialog, finish and getPackageName
     * directly.
     */
    private class PagesReceiver extends UpgradeReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only intents addressed to this app's own package are handled; any other intent,
            // including one with no package set, is ignored.
            if (getPackageName().equals(intent.getPackage()))
            {

                //自升级
                if ("com.belnelia.tvliveremote.action.UPDATESELF".equals(action))
                {
                    try
                    {
                        // A missing extra gives null info, which is passed on unchanged; a wrong
                        // type throws ClassCastException, which the catch below logs, and
                        // abortBroadcast is then skipped.
                        ResponseInfo.UpdateinfoBean info = (ResponseInfo.UpdateinfoBean) intent.getSerializableExtra("com.belnelia.tvliveremote.extra.INFO");
                        // The downloaded package is expected under a fixed name in the update
                        // download directory; if it is absent, only a log line is written and no
                        // dialog appears.
                        File file = new File(Constants.Update.DOWNLOAD_PATH, "com.belnelia.tvliveremote.update");
                        if (file.exists())
                        {
                            LogUtil.d(TAG, " --KEYPATH-- install update ready");
                            showUpdateDialog(info, file, 1);
                            //strat install ui
                        } else
                        {
                            LogUtil.d(TAG, " --KEYPATH-- install update, file not exists");
                        }
                        // For an ordered broadcast this stops delivery to lower-priority
                        // receivers; it runs whether or not the file exists.
                        abortBroadcast();
                    }catch (Exception e) {
                        LogUtil.d(TAG,e.getMessage());
                    }

                } else if ("com.belnelia.tvliveremote.action.UPDATEPLUGIN".equals(action))
                {
                    try {
                        ResponseInfo.UpdateinfoBean info = (ResponseInfo.UpdateinfoBean) intent.getSerializableExtra("com.belnelia.tvliveremote.extra.INFO");
                        // Same flow as the self update, but the file is looked for in the plugin
                        // download directory and the dialog gets type 2.
                        File file = new File(Constants.Plugin.DOWNLOAD_PATH, "com.belnelia.tvplugin.update");
                        if (file.exists())
                        {
                            LogUtil.d(TAG, " --KEYPATH-- install update ready");
                            showUpdateDialog(info, file, 2);
                        } else
                        {
                            LogUtil.d(TAG, " --KEYPATH-- install update, file not exists");
                        }
                        abortBroadcast();
                    }catch (Exception e) {
                        LogUtil.d(TAG,e.getMessage());
                    }
                } else if ("com.belnelia.tvlivermote.action.PULLBACK".equals(action))
                {
                    // The activity is finished and MobclickAgent.onKillProcess is called before
                    // the process is killed, because nothing runs after killProcess.
                    finish();
                    MobclickAgent.onKillProcess(context);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else if("com.belnelia.tvliveremote.action.NETWORKCHANGED".equals(action)){
                    // Connectivity broadcasts are re-posted on the default EventBus with an empty
                    // payload, so subscribers react without depending on this receiver.
                    EventBus.getDefault().post(new NetworkEvent(""));
                }else if("com.belnelia.connected".equals(action)){
                    EventBus.getDefault().post(new ConnectedEvent(""));
                }
            }
        }
    }

    private void registerUpdateReceiver()
    {
        mPagesReceiver = new PagesReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belnelia.tvliveremote.action.UPDATESELF");
        intentFilter.addAction("com.belnelia.tvliveremote.action.UPDATEPLUGIN");
        intentFilter.addAction("com.belnelia.tvlivermote.action.PULLBACK");
        intentFilter.addAction("com.belnelia.tvliveremote.action.NETWORKCHANGED");
        intentFilter.addAction("com.belnelia.connected");
        // Senders must hold Constants.PERMISSION_BROADCAST for delivery; the null handler makes
        // onReceive run on the main thread, so it can show the dialog directly.
        registerReceiver(mPagesReceiver, intentFilter, Constants.PERMISSION_BROADCAST, null);
    }

    private void unRegisterUpdateReceiver()
    {
        if (null != mPagesReceiver)
        {
            // Clearing the field after unregistering means a second call does nothing, instead of
            // unregistering the same receiver again, which would throw IllegalArgumentException.
            unregisterReceiver(mPagesReceiver);
            mPagesReceiver = null;
        }
    }
}
