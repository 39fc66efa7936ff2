/*
 * Runs the update agent: the static methods broadcast within this package, and mReceiver either
 * starts an update check or forwards alarm and stall JSON to UtilService through the bound
 * IUtilInterface. Binding posts mStartRunnable, which waits for the update server address, stores
 * the area, reads the check interval and starts the timer. A check goes query, optional download,
 * ordered UPDATESELF broadcast, then checkDone, which arms the next timer. mChecking,
 * mCheckPending and mDestroyed stop overlapping checks, remember a check asked for before binding
 * and end rescheduling after destroy.
 */
package com.belnelia.nmagent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.IUtilInterface;
import com.belnelia.business.UtilCallback;
import com.belnelia.business.UtilService;
import com.belnelia.business.http.update.VerPostManager;
import com.belnelia.nmagent.bean.nms.request.AreaInfo;
import com.belnelia.nmagent.bean.nms.request.LagInfo;
import com.belnelia.nmagent.bean.nms.request.ServiceAlarmInfo;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.nmagent.proxy.MsgListener;
import com.belnelia.nmagent.update.UpgradeReceiver;
import com.belnelia.nmagent.util.DeviceUtil;

import java.io.File;
import java.util.List;

/**
 * The agent: checks for updates of the app (on UPDATECHECK, once the server addresses are known
 * and then every "succInterval" seconds), downloads them and announces them to the pages; stores
 * the box's area; sends the alarms and stall reports to the agent server; relays the phone
 * callbacks to XMPP. It works through UtilService. The static calls reach it by package-scoped broadcasts, so they work
 * from any of the app's processes.
 */
public class AssistService extends Service {

    private static final String TAG = "AssistService";

    public static final String ACTION_UPDATECHECK = "com.belnelia.nmagent.action.UPDATECHECK";
    private static final String ACTION_CANCEL_TIMER = "com.belnelia.broadcast.cancel.timer";
    /**
     * Carries an int "cmd" and a string "data" extra that are handed to
     * MsgListener.sendEasyResponse.
     */
    private static final String ACTION_SEND_XMPP = "com.belnelia.broadcast.sendXMPP";
    private static final String ACTION_SERVICE_ALARM = "com.belnelia.nmagent.action.SERVICEALARM";
    private static final String ACTION_LAG_INFO = "com.belnelia.nmagent.action.LAGINFO";
    private static final String ACTION_NOUPDATE = "com.belnelia.tvliveremote.action.NOUPDATE";
    /**
     * Holds the bean already serialized to JSON, so the receiver passes the string on without
     * parsing it.
     */
    private static final String EXTRA_DATA = "data";

    /** Seconds between two update checks unless the update server says otherwise. */
    private static final int DEFAULT_INTERVAL = 4 * 60 * 60;

    private IUtilInterface mUtil;
    private boolean mChecking;
    private boolean mCheckPending;
    private boolean mDestroyed;
    /**
     * Both runnables run on the main thread, and removeCallbacks on this handler is what cancels a
     * pending timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();

    /** Checks for an update now. */
    public static void startUpdate() {
        // A check asked for before UtilService is bound is not lost: checkUpdate marks it pending,
        // and the first timer run performs it.
        send(new Intent(ACTION_UPDATECHECK));
    }

    /**
     * Reports a service alarm, e.g. code 3001 (app download failed), level 1.
     */
    public static void reportServiceAlarm(String msg, String code, String level) {
        ServiceAlarmInfo info = new ServiceAlarmInfo();
        info.setSerialNumber(DeviceUtil.getSerialNumber());
        info.setMac(DeviceUtil.getMac());
        info.setModuleId(DeviceUtil.getModuleId());
        info.setAppPackage(BaseApplication.getContext().getPackageName());
        info.setAppVersion(PackageUtil.getVersionName());
        info.setReportTime(DeviceUtil.getTime());
        info.setAlarmCode(code);
        info.setAlarmLevel(level);
        info.setAlarmInfo(msg);
        // The alarm is built and serialized in the calling process, so its device fields describe
        // the caller's view at report time.
        send(new Intent(ACTION_SERVICE_ALARM).putExtra(EXTRA_DATA, JsonUtil.getInstance().toJson(info)));
    }

    /** Reports a playback stall. */
    public static void reportLaginfo(LagInfo info) {
        send(new Intent(ACTION_LAG_INFO).putExtra(EXTRA_DATA, JsonUtil.getInstance().toJson(info)));
    }

    private static void send(Intent intent) {
        // Setting the package keeps the broadcast inside this app and also passes the receiver's
        // own package check.
        intent.setPackage(BaseApplication.getContext().getPackageName());
        BaseApplication.getContext().sendBroadcast(intent);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mUtil = IUtilInterface.Stub.asInterface(service);
            if (mUtil == null) {
                return;
            }
            LogUtil.d(TAG, "IUtilInterface connected");
            // Posting hands the start sequence to mStartRunnable, which may keep reposting itself
            // until the server address exists.
            mHandler.post(mStartRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on, alarms and stall reports are dropped and update checks are only marked
            // pending.
            mUtil = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked before the package test, so this action is honoured even when the intent
            // names no package; it removes only the pending timer and leaves a running check
            // alone.
            if (ACTION_CANCEL_TIMER.equals(action)) {
                mHandler.removeCallbacks(mTimerRunnable);
                return;
            }
            // Every other action must carry this app's package, as send sets it.
            if (!getPackageName().equals(intent.getPackage())) {
                return;
            }
            try {
                if (ACTION_UPDATECHECK.equals(action)) {
                    checkUpdate();
                } else if (ACTION_SEND_XMPP.equals(action)) {
                    MsgListener.getInstance();
                    MsgListener.sendEasyResponse(intent.getIntExtra("cmd", 0), intent.getStringExtra("data"));
                } else if (ACTION_SERVICE_ALARM.equals(action) && mUtil != null) {
                    mUtil.postServiceAlarmInfo(intent.getStringExtra(EXTRA_DATA));
                } else if (ACTION_LAG_INFO.equals(action) && mUtil != null) {
                    mUtil.postLagInfo(intent.getStringExtra(EXTRA_DATA));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    };

    /** Waits for the bootstrap's server addresses, then asks for the area and the update settings. */
    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 3000 ms until the bootstrap has stored "update_request_url"; after
            // onDestroy the repost is removed.
            if (TextUtils.isEmpty(SPUtil.getString("update_request_url", ""))) {
                mHandler.postDelayed(this, 3000);
                return;
            }
            queryAreaInfo();
            queryUpdateConfig();
        }
    };

    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // A pending check runs even if the user cancelled updates; otherwise a cancelled
            // user's turn is skipped but the timer is kept going, so checks resume when
            // "cancel_by_user" is cleared.
            if (mCheckPending || !SPUtil.getBoolean("cancel_by_user", false)) {
                checkUpdate();
            } else {
                schedule();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_UPDATECHECK);
        filter.addAction(ACTION_CANCEL_TIMER);
        filter.addAction(ACTION_SEND_XMPP);
        filter.addAction(ACTION_SERVICE_ALARM);
        filter.addAction(ACTION_LAG_INFO);
        // From API 33, a receiver registered at runtime has to be declared exported or not, and
        // this one is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // below the pages, which show the dialog themselves when one is in front
        IntentFilter upgrade = new IntentFilter(UpgradeReceiver.ACTION_UPDATESELF);
        upgrade.addAction(UpgradeReceiver.ACTION_UPDATEPLUGIN);
        // Pages left at the default priority 0 get the ordered UPDATESELF first; this receiver at
        // -1 gets it only if they let it pass.
        upgrade.setPriority(-1);
        // Only senders holding Constants.PERMISSION_BROADCAST reach mUpgradeReceiver.
        registerReceiver(mUpgradeReceiver, upgrade, Constants.PERMISSION_BROADCAST, null);
        bindService(new Intent(this, UtilService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, and then onCreate registers
        // and binds again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind; all requests arrive as broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the removals so that a UtilService callback arriving later finds it in
        // schedule and arms no new timer.
        mDestroyed = true;
        mHandler.removeCallbacks(mStartRunnable);
        mHandler.removeCallbacks(mTimerRunnable);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mUpgradeReceiver);
        unbindService(mConnection);
    }

    /** Keeps the box's area under "area_info" for the area-bound queries. */
    private void queryAreaInfo() {
        try {
            mUtil.getAreaInfo(new UtilCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        AreaInfo info = JsonUtil.getInstance().fromJson(result, AreaInfo.class);
                        if (info != null && info.getData() != null) {
                            // The raw reply is stored, not re-serialized, and only when it has
                            // "data", so an empty or broken reply keeps the previous area.
                            SPUtil.putString("area_info", result);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "area info: " + e.getMessage());
                    }
                }

                @Override
                public void onError(String error, String name) {
                    LogUtil.e(TAG, "area info: " + error);
                }
            });
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /** Takes the check interval from the update server, then runs the first check. */
    private void queryUpdateConfig() {
        try {
            mUtil.queryUpdateConfig(new UtilCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        UpdateConfig config = JsonUtil.getInstance().fromJson(result, UpdateConfig.class);
                        // Only a positive interval is stored; zero, a missing field or a parse
                        // failure keeps the stored value or DEFAULT_INTERVAL.
                        if (config != null && config.succInterval > 0) {
                            SPUtil.putInt("succInterval", config.succInterval);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "update config: " + e.getMessage());
                    }
                    // The first check runs whether or not the settings were read, so a failing
                    // config query still starts the timer.
                    mTimerRunnable.run();
                }

                @Override
                public void onError(String error, String name) {
                    mTimerRunnable.run();
                }
            });
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void schedule() {
        if (mDestroyed) {
            return;
        }
        // Removing first leaves at most one timer pending even when checks and cancellations
        // interleave.
        mHandler.removeCallbacks(mTimerRunnable);
        // Seconds become milliseconds in long: the default 14400 s gives 14,400,000 ms, and a
        // server value such as 3,000,000 s gives 3,000,000,000 ms, which an int multiplication
        // would overflow.
        mHandler.postDelayed(mTimerRunnable, SPUtil.getInt("succInterval", DEFAULT_INTERVAL) * 1000L);
    }

    /**
     * Asks for a newer version; downloads it unless the file of that URL is there already, then
     * announces it (ordered UPDATESELF); sends NOUPDATE when there is none.
     */
    private void checkUpdate() {
        if (mUtil == null) {
            // Remembered so the next timer run checks even if the user cancelled updates.
            mCheckPending = true;
            return;
        }
        // A check already in flight absorbs this request; its checkDone reschedules.
        if (mChecking) {
            return;
        }
        mChecking = true;
        mCheckPending = false;
        try {
            mUtil.queryUpdateInfo("", "", "", new UtilCallback() {
                @Override
                public void onSuccess(String result) {
                    ResponseInfo.UpdateinfoBean info = null;
                    try {
                        ResponseInfo response = JsonUtil.getInstance().fromJson(result, ResponseInfo.class);
                        List<ResponseInfo.UpdateinfoBean> list = response == null ? null : response.getUpdateinfo();
                        // Only ret "0" with a non-empty list counts as an offer, and only the
                        // first entry of the list is used.
                        if (response != null && "0".equals(response.getRet()) && list != null && !list.isEmpty()) {
                            info = list.get(0);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "update info: " + e.getMessage());
                    }
                    // An offer without a download URL is treated like no update.
                    if (info == null || TextUtils.isEmpty(info.getUpdateurl())) {
                        LogUtil.d(TAG, "no update");
                        send(new Intent(ACTION_NOUPDATE));
                        checkDone();
                    } else {
                        download(info);
                    }
                }

                @Override
                public void onError(String error, String name) {
                    LogUtil.e(TAG, "update query: " + error);
                    // Every failure path ends in checkDone, so mChecking is cleared and the next
                    // check is scheduled.
                    checkDone();
                }
            });
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
            checkDone();
        }
    }

    private void download(final ResponseInfo.UpdateinfoBean info) {
        File file = new File(Constants.Update.DOWNLOAD_PATH, VerPostManager.UPDATE_FILE);
        // The download is skipped only if the file exists and its URL matches the last completed
        // download; a new URL, say a later version, overwrites the file.
        if (file.exists() && info.getUpdateurl().equals(SPUtil.getString("update_url", ""))) {
            announce(info);
            return;
        }
        try {
            mUtil.downloadUpdate(info.getUpdateurl(), new UtilCallback() {
                @Override
                public void onSuccess(String result) {
                    // Recorded only after success, so a failed download is fetched again at the
                    // next check.
                    SPUtil.putString("update_url", info.getUpdateurl());
                    announce(info);
                }

                @Override
                public void onError(String error, String name) {
                    LogUtil.e(TAG, "update download: " + error);
                    checkDone();
                }
            });
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
            checkDone();
        }
    }

    private void announce(ResponseInfo.UpdateinfoBean info) {
        LogUtil.d(TAG, " --KEYPATH-- update " + info.getUpdateversion() + " ready");
        Intent intent = new Intent(UpgradeReceiver.ACTION_UPDATESELF);
        intent.setPackage(getPackageName());
        intent.putExtra(UpgradeReceiver.EXTRA_INFO, info);
        // Ordered and restricted to this package with no receiver permission, so the pages see it
        // first, then mUpgradeReceiver.
        sendOrderedBroadcast(intent, null);
        checkDone();
    }

    private void checkDone() {
        // Clears the in-flight flag before scheduling, so the next timer run can start a check.
        mChecking = false;
        schedule();
    }

    /** The update server's settings. */
    private static class UpdateConfig {
        /**
         * Filled from the reply's "succInterval" by JsonUtil; it stays 0 when the key is absent.
         */
        private int succInterval;
    }
}
