/*
 * Runs a bound Android service whose binder stub takes requests from other processes, parses their
 * JSON strings into request beans, and passes most calls to static HTTP, update or app-management
 * helpers, handing any callback straight through. A package receiver registered in onCreate
 * removes installed or removed package names from AppManager's pending maps. Static helpers build
 * a download-status overlay window and an APK install prompt. _initDownloadFloatWindow must run
 * before _showFloatWindow and _updateFloatProgress can show anything. All view changes are posted
 * to the main looper, because binder calls arrive on other threads.
 */
package com.belnelia.business;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;
import com.belnelia.BaseApplication;
import com.belnelia.app.AppUrl;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.business.app.AppManager;
import com.belnelia.business.http.PubPostManager;
import com.belnelia.business.http.nms.UMSPostManager;
import com.belnelia.business.http.nms.YNMPostManager;
import com.belnelia.business.http.update.VerPostManager;
import com.belnelia.nmagent.bean.nms.request.DeviceInfo;
import com.belnelia.nmagent.bean.nms.request.HeartBeatInfo;
import com.belnelia.nmagent.bean.nms.request.LagInfo;
import com.belnelia.nmagent.bean.nms.request.LogInfo;
import com.belnelia.nmagent.bean.nms.request.ServiceAlarmInfo;
import com.belnelia.tvliveremote.pages.temp.TransparentActivity;
import com.belnelia.tvliveremote.view.MarqueeTextView;
import com.belnelia.tvliveremote.view.RoundProgressView;

import java.io.File;
import java.util.Map;

public class UtilService extends Service {

    private static final String TAG = "UtilService";
    /**
     * Clears pending entries when the system reports a package change. A name only leaves the map
     * that matches the action, so an added package is never removed from uninstallMap, and the
     * reverse also holds.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null) {
                // The data URI has the form package:com.example.app, so the scheme-specific part
                // is just the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    AppManager.installMap.remove(packageName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    AppManager.uninstallMap.remove(packageName);
                }
            }
        }
    };


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package data scheme the filter would not match these broadcasts, because the
        // system sends them with a package: URI.
        filter.addDataScheme("package");
        registerReceiver(mReceiver, filter);
    }

    private static void startTempActivity() {
        Intent temp = new Intent(BaseApplication.getContext(), TransparentActivity.class);
        // The start comes from the application context rather than an activity, and Android
        // requires NEW_TASK in that case.
        temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(temp);
    }

    private static void _installUpdate(String appName, String path) {
    }

    /**
     * Can be called again: any earlier overlay is removed first, so only one status view stays
     * attached to the window manager. The new view is added hidden; _showFloatWindow makes it
     * visible later.
     */
    public static void _initDownloadFloatWindow() {
        startTempActivity();
        if (mWindowManager != null && mRelativeLayout != null) {
            mWindowManager.removeViewImmediate(mRelativeLayout);
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes focus or touches, so key and touch input keep going to the app
        // underneath, and the screen stays on while the window is attached.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Density picks between two fixed pixel sets, the high set being about 1.5 times the low
        // one. For example, density 2.0 gives x=1416, y=869 and a 461 by 170 window, while density
        // 1.0 gives x=944, y=579 and 307 by 113.
        if (CommonUtil.getDeviceDensity(BaseApplication.getContext()) >= 1.5) {
            wmParams.x = WINDOW_X_PX;
            wmParams.y = WINDOW_Y_PX;
            wmParams.width = WINDOW_WIDTH_PX;
            wmParams.height = WINDOW_HEIGHT_PX;
        } else {
            wmParams.x = WINDOW_X;
            wmParams.y = WINDOW_Y;
            wmParams.width = WINDOW_WIDTH;
            wmParams.height = WINDOW_HEIGHT;
        }
        // Inflation or addView can fail, for example when overlay permission is refused. The error
        // is only logged, and mRelativeLayout may then still point at a view that was never
        // attached.
        try {
            mRelativeLayout = (RelativeLayout) LayoutInflater.from(BaseApplication.getContext())
                    .inflate(R.layout.status_layout, null);
            mAppName = (MarqueeTextView) mRelativeLayout.findViewById(R.id.app_name);
            mAppStatus = (MarqueeTextView) mRelativeLayout.findViewById(R.id.app_status);
            mProgress = (RoundProgressView) mRelativeLayout.findViewById(R.id.progress_layout);
            mWindowManager.addView(mRelativeLayout, wmParams);
            mRelativeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Bound to the main looper, so runnables posted from binder threads touch the views on the UI
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * visible is a View visibility constant such as View.VISIBLE or View.GONE. A null or empty
     * appName keeps the name already shown, but status always replaces the current text. Nothing
     * happens before _initDownloadFloatWindow has created the layout.
     */
    public static void _showFloatWindow(final int visible, final String appName, final String status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRelativeLayout != null) {
                    if (!TextUtils.isEmpty(appName)) {
                        mAppName.setText(appName);
                    }
                    mAppStatus.setText(status);
                    mRelativeLayout.setVisibility(visible);
                }
            }
        });
    }

    /**
     * Posts to the main looper like _showFloatWindow, so progress updates keep their call order
     * relative to visibility changes.
     */
    public static void _updateFloatProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * Handles clicks and focus changes for the install prompt's buttons, holding the APK file that
     * the positive buttons install.
     */
    private static class OnEventListener implements View.OnClickListener, View.OnFocusChangeListener {
        private File file;
        private OnEventListener(File apk) {
            file = apk;
        }

        @Override
        public void onClick(View v) {
            // The positive cases have no break, so after install starts they fall through and also
            // hide the prompt, the same way the negative button does.
            switch (v.getId()) {
                case R.id.dlg_positive:
                case R.id.dlg_positive_big:
                    install(file);
                case R.id.dlg_negative:
                    dismiss();
                    break;
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A focused button gets white text and an unfocused one gets updateBtnTextColor, which
            // keeps the focused choice visible when moving between buttons with a remote.
            switch (v.getId()) {
                case R.id.dlg_positive:
                    if (hasFocus) {
                        mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                    } else {
                        mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                    }
                    break;
                case R.id.dlg_positive_big:
                    if (hasFocus) {
                        mPositiveOnly.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                    } else {
                        mPositiveOnly.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                    }
                    break;
                case R.id.dlg_negative:
                    if (hasFocus) {
                        mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                    } else {
                        mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                    }
                    break;
            }
        }

        /**
         * Only hides the prompt view rather than removing it, so it can be shown again without
         * being re-added.
         */
        private void dismiss() {
            mHandler.post(new Runnable() {
                @Override public void run() {
                    if (mUpdateLayout != null) {
                        mUpdateLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        private void install(File file) {
            // A missing or null file does nothing: the prompt still closes through the
            // fall-through in onClick, but no installer is started.
            if (file != null && file.exists()) {
                File dir = new File(file.getParent());
                // Passing false as ownerOnly makes the directory and file readable and executable
                // by every user. The installer runs as another user, so it must be able to open a
                // file that is read through a file URI. Write access stays owner-only.
                dir.setReadable(true, false);//设置可读权限
                dir.setWritable(true);//设置可写权限
                dir.setExecutable(true, false);//设置可执行权限
                file.setReadable(true, false);//设置可读权限
                file.setWritable(true);//设置可写权限
                file.setExecutable(true, false);//设置可执行权限
                Intent install = new Intent();
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setAction(Intent.ACTION_VIEW);
                // The APK MIME type sends the view intent to the system package installer.
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                BaseApplication.getContext().startActivity(install);
            }
        }
    }

    /**
     * The PX values are used at density 1.5 or higher and the others below that, as chosen in
     * _initDownloadFloatWindow.
     */
    private static final int WINDOW_WIDTH_PX = 461;
    private static final int WINDOW_WIDTH = 307;
    private static final int WINDOW_HEIGHT_PX = 170;
    private static final int WINDOW_HEIGHT = 113;
    private static final int WINDOW_X_PX = 1416;
    private static final int WINDOW_X = 944;
    private static final int WINDOW_Y_PX = 869;
    private static final int WINDOW_Y = 579;
    /**
     * These views are shared static state between the static helpers, the listener and the
     * main-thread runnables. They stay null until a layout assigns them, which is why each use is
     * guarded by a null check.
     */
    static EditText mMessage;
    static TextView mTitleView;
    private static Button mNegative, mPositive, mPositiveOnly;
    static View mUpdateLayout;
    private static RelativeLayout mRelativeLayout;
    private static RoundProgressView mProgress;
    private static MarqueeTextView mAppName;
    private static MarqueeTextView mAppStatus;
    static WindowManager mWindowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver must be registered here, so that pending maps are pruned for as long as the
        // service is alive.
        registerReceiver();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance, so all calls share the static state above.
        return iUtilInterface;
    }

    /**
     * Binder methods run on binder threads. Most pass their arguments straight through, and the
     * ones that take JSON parse it first.
     */
    public final IUtilInterface.Stub iUtilInterface = new IUtilInterface.Stub() {
        @Override
        public void getAreaInfo(ICallback callback) throws RemoteException {
            _getAreaInfo(callback);
        }

        @Override
        public void initUrls() throws RemoteException {
            _initUrls();
        }

        @Override
        public void postDeviceLog(String data, String mId, String file) throws RemoteException {
            // A parse failure, or a null file path (new File throws on null), is caught and only
            // printed, so the remote caller gets no error.
            try {
                DeviceInfo deviceInfo = JsonUtil.getInstance().fromJson(data, DeviceInfo.class);
                File logFile = new File(file);
                _postDeviceLog(deviceInfo, mId, logFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postBoxInfo(String data, ICallback callback) throws RemoteException {
            // If parsing fails, the callback is never invoked, so a caller waiting on it gets no
            // reply.
            try {
                DeviceInfo deviceInfo = JsonUtil.getInstance().fromJson(data, DeviceInfo.class);
                _postBoxInfo(deviceInfo, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postPeriodic(String data) throws RemoteException {
            try {
                HeartBeatInfo heartBeatInfo = JsonUtil.getInstance().fromJson(data, HeartBeatInfo.class);
                _postPeriodic(heartBeatInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postLagInfo(String data) throws RemoteException {
            try {
                LagInfo lagInfo = JsonUtil.getInstance().fromJson(data, LagInfo.class);
                _postLagInfo(lagInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postLogInfo(String data, String file) throws RemoteException {
            try {
                LogInfo logInfo = JsonUtil.getInstance().fromJson(data, LogInfo.class);
                File logFile = new File(file);
                _postLogInfo(logInfo, logFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postServiceAlarmInfo(String data) throws RemoteException {
            try {
                ServiceAlarmInfo serviceAlarmInfo = JsonUtil.getInstance().fromJson(data, ServiceAlarmInfo.class);
                _postServiceAlarmInfo(serviceAlarmInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadApp(String url, String dir, String name, ICallback callback) throws RemoteException {
            _downloadApp(url, dir, name, callback);
        }

        @Override
        public void queryUpdateConfig(ICallback callback) throws RemoteException {
            _queryUpdateConfig(callback);
        }

        @Override
        public void queryUpdateInfo(String application, String channel, String version, ICallback callback) throws RemoteException {
            _queryUpdateInfo(application, channel, version, callback);
        }

        @Override
        public void downloadUpdate(String path, ICallback callback) throws RemoteException {
            _downloadUpdate(path, callback);
        }

        @Override
        public void installUpdate(String appName, String path) throws RemoteException {
            _installUpdate(appName, path);
        }

        @Override
        public void simpleGet(String url, ICallback callback) throws RemoteException {
            _simpleGet(url, null, callback);
        }

        @Override
        public void simplePost(String url, ICallback callback) throws RemoteException {
            _simplePost(url, null, callback);
        }

        @Override
        public void simpleStringPost(String url, String data, ICallback callback) throws RemoteException {
            _simpleStringPost(url, data, callback);
        }

        @Override
        public void simpleDownload(String url, String path, String name, ICallback callback) throws RemoteException {
            // The arguments are reordered here to match _simpleDownload, which then passes url
            // first to PubPostManager.
            _simpleDownload(path, name, url, callback);
        }

        @Override
        public void appDownload(String iP, String packageName, String downloadUrl, String apkName, String logoUrl) throws RemoteException {
            // downloadUrl and packageName are swapped here, and _appDownload swaps them back.
            // AppManager therefore gets the caller's order (iP, packageName, downloadUrl).
            // Changing only one of the two calls would pass the URL as the package name.
            _appDownload(iP, downloadUrl, packageName, apkName, logoUrl);
        }

        @Override
        public void appUninstall(String packageName) throws RemoteException {
            _appUninstall(packageName);
        }
    };

    private void _initUrls() {
        AppUrl.initUrls();
    }

    private void _postDeviceLog(DeviceInfo deviceInfo, String mId, File logFile) {
        UMSPostManager.postDeviceLog(deviceInfo, mId, logFile);
    }

    private void _postBoxInfo(DeviceInfo deviceInfo, @NonNull ICallback callback) {
        YNMPostManager.postBoxInfo(deviceInfo, callback);
    }

    private void _postPeriodic(HeartBeatInfo heartBeatInfo) {
        YNMPostManager.postPeriodic(heartBeatInfo);
    }

    private void _postLagInfo(@NonNull LagInfo lagInfo) {
        YNMPostManager.postLagInfo(lagInfo);
    }

    private void _postLogInfo(@NonNull LogInfo logInfo, File zipLog) {
        YNMPostManager.postLogInfo(logInfo, zipLog);
    }

    private void _postServiceAlarmInfo(@NonNull ServiceAlarmInfo serviceAlarmInfo) {
        YNMPostManager.postServiceAlarmInfo(serviceAlarmInfo);
    }

    private void _getAreaInfo(ICallback callback) {
        PubPostManager.getAreaInfo(callback);
    }

    private void _downloadApp(String url, String dir, String name, ICallback callback) {
        // The null argument takes the same position as the request parameters in _simpleDownload,
        // so no extra parameters are sent.
        PubPostManager.simpleDownload(url, null, dir, name, callback);
    }

    private void _queryUpdateInfo(String application, String channel, String version, ICallback callback) {
        // The no-argument query is used only when all three values are empty. If even one is set,
        // the explicit query runs and any empty values are sent with it.
        if (TextUtils.isEmpty(application) && TextUtils.isEmpty(channel) && TextUtils.isEmpty(version)) {
            VerPostManager.queryUpdateInfo(callback);
        } else {
            VerPostManager.queryUpdateInfo(application, channel, version, callback);
        }
    }

    private void _queryUpdateConfig(ICallback callback) {
        VerPostManager.queryUpdateConfig(callback);
    }

    private void _downloadUpdate(String downloadUrl, ICallback callback) {
        VerPostManager.downloadFile(downloadUrl, callback);
    }

    private void _simpleGet(String url, Map<String, String> param, ICallback callback) {
        PubPostManager.simpleGet(url, param, callback);
    }

    private void _simplePost(String url, Map<String, String> param, ICallback callback) {
        PubPostManager.simplePost(url, param, callback);
    }

    private void _simpleStringPost(String url, String content, ICallback callback) {
        PubPostManager.simpleStringPost(url, content, callback);
    }

    private void _simpleDownload(String path, String name, String url, ICallback callback) {
        PubPostManager.simpleDownload(url, null, path, name, callback);
    }

    private void _appDownload(String iP, String packageName, String downloadUrl, String apkName, String logoUrl) {
        // startCheck follows every download or uninstall request, presumably so AppManager
        // re-checks the pending entries it has just added.
        AppManager.downloadApp(iP, downloadUrl, packageName, apkName, logoUrl);
        AppManager.startCheck();
    }

    private void _appUninstall(String packageName) {
        AppManager.uninstallApp(packageName);
        AppManager.startCheck();
    }
}
