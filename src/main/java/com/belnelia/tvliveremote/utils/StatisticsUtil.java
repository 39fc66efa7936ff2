package com.belnelia.tvliveremote.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.statistics.ProxyEngine;
import com.belnelia.statistics.StatisticsManager;
import com.belnelia.statistics.business.AppInfoContent;
import com.belnelia.statistics.business.PageContent;
import com.belnelia.statistics.business.ProgramContent;
import com.belnelia.statistics.business.SwitchTVContent;
import com.belnelia.statistics.business.UpgradeContent;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.HeaderUtil;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own statistics: turns what the pages and services do into events of the statistics
 * engine (StatisticsManager), which stores them in statistics.db and reports them in batches.
 */
public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    /** Broadcast of an event from another process: extras "tag" and "content" (JSON). */
    public static final String ACTION_EVENT = "com.belnelia.statistics.action.EVENT";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_CONTENT = "content";

    private static final String KEY_VERSION = "statistics_app_version";
    private static final String CHANNEL_YAHA = "yaha";

    /** A clock before this date is taken as unset (rtc error): events then get no time. */
    public static Date baseDate = new GregorianCalendar(2018, Calendar.JANUARY, 1).getTime();

    private static boolean sYaha;

    /** Start (uptime ms) of each page shown and each page entered. */
    private static final Map<String, Long> sStarts = new ConcurrentHashMap<>();

    public static void setYaha(boolean yaha) {
        sYaha = yaha;
    }

    /**
     * Starts the engine: config and reports from the server under baseUrl, crashes recorded.
     */
    public static void initStatistics(Context context, String baseUrl) {
        LogUtil.d(TAG, "initStatistics " + baseUrl);
        StatisticsManager.init(baseUrl);
        StatisticsManager manager = StatisticsManager.getInstance(context);
        manager.setCatchUncaughtExceptions(true);
        manager.onResume(header(context));
    }

    /** The app started: its name and package. */
    public static void reportInit(Context context) {
        AppInfoContent content = new AppInfoContent();
        content.setUserTag("init");
        content.setAppName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        content.setPackageName(context.getPackageName());
        report("init", content);
    }

    /** The app runs a version other than the one of its last start: the old and new version. */
    public static void reportUpgrade() {
        String version = PackageUtil.getVersionName();
        String last = SPUtil.getString(KEY_VERSION, "");
        if (!TextUtils.isEmpty(version) && !version.equals(last)) {
            SPUtil.putString(KEY_VERSION, version);
            if (!TextUtils.isEmpty(last)) {
                UpgradeContent content = new UpgradeContent();
                content.setOldVersion(last);
                content.setNewVersion(version);
                report("upgrade", content);
            }
        }
    }

    /** The apps installed on the box (not the system's), as one event. */
    public static void searchDeviceList() {
        PackageManager pm = BaseApplication.getContext().getPackageManager();
        List<AppInfoContent> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfoContent content = new AppInfoContent();
            content.setUserTag("installed");
            content.setAppName(String.valueOf(info.applicationInfo.loadLabel(pm)));
            content.setPackageName(info.packageName);
            apps.add(content);
        }
        report("appList", apps);
    }

    /** A screen was created. */
    public static void reportStart(Context context) {
        report("start", page(context.getClass().getSimpleName(), 0));
    }

    /** Sends the stored events now, however few. */
    public static void reportHistoryEvents() {
        StatisticsManager.getInstance(BaseApplication.getContext()).onEvents();
    }

    /** A user action with its own content bean (its userTag names the action). */
    public static <T> void reportCustom(T content) {
        report("custom", content);
    }

    /** A live/time-shift viewing record (ProxyEngine). */
    public static void reportSwitchTV(StatisticalInfo.EventInfo<SwitchTVContent> event) {
        StatisticsManager.getInstance(BaseApplication.getContext()).onEvent(null, event);
    }

    /** An on-time viewing record: sent at once to the on-time server (ProxyEngine). */
    public static void reportLiveOnTime(SwitchTVContent content) {
        StatisticalInfo.EventInfo<SwitchTVContent> event = new StatisticalInfo.EventInfo<>();
        event.setTag("liveOnTime");
        event.setTime(ProxyEngine.getInstance().getStringTime());
        event.setContent(content);
        StatisticsManager.getInstance(BaseApplication.getContext()).onEventOnTime(event);
    }

    public static void reportPageStart(Context context, String page) {
        sStarts.put("page:" + page, SystemClock.uptimeMillis());
        report("pageStart", page(page, 0));
    }

    /** The page is left: the seconds since its reportPageStart. */
    public static void reportPageEnd(Context context, String page) {
        report("pageEnd", page(page, seconds(sStarts.remove("page:" + page))));
    }

    public static void reportEnter(Context context, String page) {
        sStarts.put("enter:" + page, SystemClock.uptimeMillis());
        report("enter", page(page, 0));
    }

    /** The app is left from that page: the seconds since its reportEnter. */
    public static void reportExit(Context context, String page) {
        report("exit", page(page, seconds(sStarts.remove("enter:" + page))));
    }

    /** A programme starts playing. */
    public static void reportStartProgram(Context context, String name, String fromType, String fromId,
                                          String assetId, String channelId) {
        ProgramContent content = program(name, assetId, channelId, null, null, 0);
        content.setFromType(fromType);
        content.setFromId(fromId);
        report("programStart", content);
    }

    /** A programme's play ends; playTime in ms. */
    public static void reportExitProgram(Context context, String name, String assetId, String channelId,
                                         long playTime) {
        report("programExit", program(name, assetId, channelId, null, null, playTime));
    }

    /** A programme's detail page is opened. */
    public static void reportDetailProgram(Context context, String name, String fromType, String fromId,
                                           String assetId) {
        ProgramContent content = program(name, assetId, null, null, null, 0);
        content.setFromType(fromType);
        content.setFromId(fromId);
        report("programDetail", content);
    }

    /** Live play of a channel ends; playTime in ms. */
    public static void reportVideioLive(Context context, String channelId, String playUrl, String name,
                                        String provider, long playTime) {
        report("videoLive", program(name, null, channelId, playUrl, provider, playTime));
    }

    /** Play of a library video ends; playTime in ms. */
    public static void reportVideoLibrary(Context context, String movieId, String playUrl, String name,
                                          String provider, long playTime) {
        report("videoLibrary", program(name, movieId, null, playUrl, provider, playTime));
    }

    /** Play of any other video ends; playTime in ms. */
    public static void reportVideioOther(Context context, String assetId, String playUrl, String name,
                                         String provider, long playTime) {
        report("videoOther", program(name, assetId, null, playUrl, provider, playTime));
    }

    /**
     * Takes events of other processes: extras "tag" and "content" (a JSON value).
     */
    public static class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_EVENT.equals(intent.getAction()) || TextUtils.isEmpty(intent.getStringExtra(EXTRA_TAG))) {
                return;
            }
            try {
                String content = intent.getStringExtra(EXTRA_CONTENT);
                report(intent.getStringExtra(EXTRA_TAG), TextUtils.isEmpty(content) ? null : new JsonParser().parse(content));
            } catch (Exception e) {
                LogUtil.e(TAG, "bad event: " + e.getMessage());
            }
        }
    }

    private static <T> void report(String tag, T content) {
        StatisticalInfo.EventInfo<T> event = new StatisticalInfo.EventInfo<>();
        event.setTag(tag);
        event.setTime(ProxyEngine.getInstance().getStringTime());
        event.setContent(content);
        StatisticsManager.getInstance(BaseApplication.getContext()).onEvent(null, event);
    }

    private static StatisticalInfo.Header header(Context context) {
        StatisticalInfo.Header header = HeaderUtil.build(context);
        header.setTerminalType("1");
        header.setDev_id(DeviceUtil.getSerialNumber());
        header.setDev_sn(DeviceUtil.getSerialNumber());
        header.setOs_ver(Build.VERSION.RELEASE);
        if (sYaha) {
            header.setChannel(CHANNEL_YAHA);
        }
        return header;
    }

    private static PageContent page(String name, long seconds) {
        PageContent content = new PageContent();
        content.setPage(name);
        content.setDurationTime(seconds);
        return content;
    }

    private static ProgramContent program(String name, String assetId, String channelId, String playUrl,
                                          String provider, long playTime) {
        ProgramContent content = new ProgramContent();
        content.setName(name);
        content.setAssetId(assetId);
        content.setChannelId(channelId);
        content.setPlayUrl(playUrl);
        content.setProvider(provider);
        content.setDurationTime(playTime / 1000);
        return content;
    }

    private static long seconds(Long start) {
        return start == null ? 0 : (SystemClock.uptimeMillis() - start) / 1000;
    }
}
