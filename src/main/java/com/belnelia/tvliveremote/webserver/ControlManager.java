package com.belnelia.tvliveremote.webserver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.proxy.MsgListener;
import com.belnelia.tvliveremote.bean.CallbackInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the phones see of the TV: the apps installed on it, the phones that talked to it (their
 * addresses), and the messages sent to them over TCP.
 */
public class ControlManager {

    private static final String TAG = "ControlManager";

    private static ControlManager sInstance;

    private final Set<String> mApps = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final List<String> mClients = new CopyOnWriteArrayList<>();

    private final Handler mWorkHandler;

    private ControlManager() {
        HandlerThread thread = new HandlerThread("ControlManager");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
    }

    public static synchronized ControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ControlManager();
        }
        return sInstance;
    }

    /** Reads the installed apps that have a launcher entry. */
    public void updateAppList() {
        PackageManager pm = BaseApplication.getContext().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> apps = new LinkedHashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            apps.add(info.activityInfo.packageName);
        }
        synchronized (mApps) {
            mApps.clear();
            mApps.addAll(apps);
        }
    }

    public void updateAppCache(String packageName, boolean installed) {
        if (installed) {
            mApps.add(packageName);
        } else {
            mApps.remove(packageName);
        }
    }

    public List<String> getAppList() {
        synchronized (mApps) {
            return new ArrayList<>(mApps);
        }
    }

    /** Tells the phones that an app was installed (TCP to each phone and XMPP cmd 224). */
    public void notifyAppAdd(String packageName) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setPackageName(packageName);
        callbackInfo.setStatus(true);
        callbackInfo.setAction("install.callback");
        String jsonMsg = JsonUtil.getInstance().toJson(callbackInfo);
        int port = SPUtil.getInt("server_port", 10100);
        for (String client : mClients) {
            sendSocketData(client, jsonMsg.getBytes(), port);
        }
        MsgListener.sendEasyResponse(224, jsonMsg);
    }

    /**
     * The apps being updated: installed ones whose new apk waits in the download folder. Their
     * removal during the update is not an uninstall.
     */
    public List<String> getUpdatePackageList() {
        List<String> packages = new ArrayList<>();
        File[] files = new File(Constants.WebServer.DOWNLOAD_APP_PATH).listFiles();
        if (files == null) {
            return packages;
        }
        PackageManager pm = BaseApplication.getContext().getPackageManager();
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".apk")) {
                continue;
            }
            String packageName = name.substring(0, name.length() - ".apk".length());
            try {
                pm.getPackageInfo(packageName, 0);
                packages.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: a fresh install, not an update
            }
        }
        return packages;
    }

    /** The update of the app is under way: its apk is no longer needed. */
    public void removePackage(String packageName) {
        File apk = new File(Constants.WebServer.DOWNLOAD_APP_PATH, packageName + ".apk");
        if (apk.exists() && !apk.delete()) {
            LogUtil.d(TAG, "cannot delete " + apk);
        }
    }

    public List<String> getClientAddr() {
        return new ArrayList<>(mClients);
    }

    /** A phone talked to the TV from this address. */
    public void addClientAddr(String ip) {
        synchronized (mClients) {
            if (!mClients.contains(ip)) {
                mClients.add(ip);
            }
        }
    }

    /** Writes the data to ip:port over TCP, on a worker thread. */
    public void sendSocketData(final String ip, final byte[] data, final int port) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), 3000);
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (Exception e) {
                    LogUtil.d(TAG, ip + ":" + port + " " + e.getMessage());
                }
            }
        });
    }
}
