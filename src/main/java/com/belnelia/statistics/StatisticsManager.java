/*
 * Entry point for collecting and sending statistics events. A single instance, created with a
 * context, registers itself with NetReport as the receiver of configuration results. onResume
 * stores the request header, sets the base URL once, and restarts the config and report workers;
 * onPause cancels requests and retries and stops both workers. Events go to EventProvider, or
 * straight to NetReportOnTime for single immediate events. Configuration replies keyed 0 update
 * the report strategy, ad flag and app keys, and those keyed 1 update the report address; a null
 * reply is requested again after 5 seconds.
 */
package com.belnelia.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.business.CrashHandler;
import com.belnelia.statistics.intf.ProcessConfig;
import com.belnelia.statistics.json.DalsaRiaParam;
import com.belnelia.statistics.json.StatisticalConfig;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.manager.ConfigThread;
import com.belnelia.statistics.manager.DataManager;
import com.belnelia.statistics.manager.ReportThread;
import com.belnelia.statistics.manager.UrlManager;
import com.belnelia.statistics.net.NetReport;
import com.belnelia.statistics.net.NetReportOnTime;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.statistics.utils.CommonUtil;
import com.belnelia.statistics.utils.LogUtil;
import com.belnelia.statistics.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 数据统计管理类
 */
public class StatisticsManager implements ProcessConfig {
    private static final String TAG = "StatisticsManager";
    //单线程线程池，用于按顺序执行。
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final int DELAY_RETRY = 5 * 1000;    // 5s

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile StatisticsManager sInstance;
    /**
     * Worker references are held between onResume and onPause and are null when stopped.
     */
    private static ConfigThread mConfigThread;
    private static ReportThread mReportThread;
    /**
     * Set by init(String); once it is true, onResume no longer looks up the config URL.
     */
    private static boolean sIsInitialized;

    /**
     * Retry handler for config requests: what is the URL key (0 or 1) and obj is the
     * UrlManager.Url to request again.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1: {
                    UrlManager.Url url = (UrlManager.Url) msg.obj;
                    NetReport.getInstance(CommonUtil.getContext()).requestConfigInfo(url);
                    break;
                }
            }
        }
    };

    /**
     * Stores the context for the rest of the module, calls CrashHandler.getInstance, and registers
     * this object as the ProcessConfig that receives onConfig.
     */
    private StatisticsManager(Context context) {
        CommonUtil.setContext(context);
        CrashHandler.getInstance();
        NetReport.getInstance(CommonUtil.getContext()).setProcessConfig(this);
    }

    /**
     * 获取实例
     */
    public static StatisticsManager getInstance(Context context) {
        // Only the first context passed is used; later calls return the existing instance whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (StatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 页面显示,在Resume中调用
     */
    public void onResume(StatisticalInfo.Header header) {
        LogUtil.d(TAG, "onResume");
        // A null header is rejected before any state changes.
        if (header == null) throw new RuntimeException("Header must not null");
        DataManager.setHeader(header);
        // If init(String) has not been called before, the first resume derives the base URL from
        // Tools.getConfigUrl.
        if (!sIsInitialized) {
            init(CommonUtil.getContext());
        }

        //首先停止轮询
        onPause();
        // Runs after onPause, so workers from an earlier resume are quit before these are fetched.
        startConfigThread();
        startReportThread(CommonUtil.getContext());
    }

    /**
     * 页面隐藏，在Pause中调用
     */
    public void onPause() {
        LogUtil.d(TAG, "onPause");

        // 取消网络请求
        NetReport.getInstance(CommonUtil.getContext()).clearAllRequest();
        // Drops pending 5-second config retries so none fires while paused.
        sHandler.removeMessages(0);
        sHandler.removeMessages(1);

        stopConfigThread();
        stopReportThread();
    }

    /**
     * 设置是否捕获系统异常
     *
     * @param catchUncaughtExceptions 是否捕获系统异常
     */
    public void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        // Only sets a static flag in StatisticsConfig; this class does not read it.
        StatisticsConfig.CATCHE_EXCEPTION = catchUncaughtExceptions;
    }

    public void onEvent(StatisticalInfo.Header header, StatisticalInfo.EventInfo eventInfo) {
        // Defaults to a non-immediate insert.
        onEvent(header, eventInfo, false);
    }

    /**
     * 事件统计，不用先初始化
     */
    public void onEvent(StatisticalInfo.Header header, StatisticalInfo.EventInfo eventInfo, boolean immediate) {
        LogUtil.d(TAG, "onEvent " + eventInfo);
        // A null header keeps the one set before; no init or onResume is needed before recording
        // events.
        if (header != null) DataManager.setHeader(header);
        EventProvider.getInstance(CommonUtil.getContext()).insert(eventInfo, immediate);
    }

    /**
     * 立即上报事件
     */
    public void onEvents() {
        // Asks EventProvider to send its stored events now.
        EventProvider.getInstance(CommonUtil.getContext()).notifyChanges(true);
    }

    /**
     * 立即上报事件 只能上报一个事件
     *
     * @param eventInfo 事件
     */
    public void onEventOnTime(final StatisticalInfo.EventInfo eventInfo) {
        // A null event is ignored. Otherwise the single event is wrapped into report data and sent
        // off the caller's thread, one at a time in call order.
        if (eventInfo != null){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<StatisticalInfo.EventInfo> eventList = new ArrayList<>(1);
                    eventList.add(eventInfo);
                    NetReportOnTime.getInstance().report(DataManager.obtainReportData(eventList));
                }
            });
        }

    }

    /**
     * 开始轮询
     */
    private void startConfigThread() {
        // Keeps the instance ConfigThread.getInstance returns so stopConfigThread can quit it.
        mConfigThread = ConfigThread.getInstance();
    }

    /**
     * 停止轮询
     */
    private void stopConfigThread() {
        // Nulling the field means a second stop, or a stop before any start, does nothing.
        if (mConfigThread != null) {
            mConfigThread.quit();
            mConfigThread = null;
        }
    }

    /**
     * 开始上报
     */
    private void startReportThread(Context context) {
        // handleTerminalConfig passes report settings to the instance kept here.
        mReportThread = ReportThread.getInstance(context);
    }

    /**
     * 停止上报
     */
    private void stopReportThread() {
        if (mReportThread != null) {
            mReportThread.quit();
            mReportThread = null;
        }
    }

    /**
     * Used by onResume when no base URL has been set.
     */
    private static void init(Context context) {
        init(Tools.getConfigUrl(context));
    }

    /**
     * 数据统计初始化
     *
     * @param baseUrl 网络请求基础地址
     */
    public static void init(String baseUrl) {
        // Can be called before onResume to supply the base URL directly; it also marks the manager
        // as initialised.
        LogUtil.d(TAG, "init baseUrl " + baseUrl);
        UrlManager.setBaseUrl(baseUrl);
        sIsInitialized = true;
    }

    @Override
    public void onConfig(StatisticalConfig statisticalConfig, UrlManager.Url url) {
        // Key 0 is the terminal configuration and key 1 the server configuration; other keys are
        // ignored.
        switch (url.getKey()) {
            case 0:
                if (statisticalConfig == null) {
                    // Removing before sending keeps at most one pending retry per key; onPause
                    // cancels it.
                    sHandler.removeMessages(0);
                    sHandler.sendMessageDelayed(sHandler.obtainMessage(0, url), DELAY_RETRY);
                } else {
                    handleTerminalConfig(statisticalConfig);
                }
                break;
            case 1:
                if (statisticalConfig == null) {
                    sHandler.removeMessages(1);
                    sHandler.sendMessageDelayed(sHandler.obtainMessage(1, url), DELAY_RETRY);
                } else {
                    handleServerConfig(statisticalConfig);
                }
                break;
        }
    }

    private void handleServerConfig(StatisticalConfig statisticalConfig) {
        // Only the first IDC_URL entry is used; it is saved under "idc_url" and becomes
        // NetReport's report URL at once.
        List<StatisticalConfig.DatasEntity> datas = statisticalConfig.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            String pramKey = datas.get(i).getPramKey();
            if ("IDC_URL".equals(pramKey)) {
                String pramValue = datas.get(i).getPramValue();
                LogUtil.d(TAG, "IDC_URL pramValue : " + pramValue);
                //存储到SP中
                SPUtil.putString("idc_url", pramValue);

                NetReport.getInstance(CommonUtil.getContext()).setReportUrl(pramValue);
                return;
            }
        }
        // Reached when no entry has the key IDC_URL; NetReport is left unchanged.
        LogUtil.d(TAG, "handleServerConfig IDC_URL is null");
    }

    /**
     * 处理终端配置信息
     *
     * @param statisticalConfig 服务器返回的配置信息
     */
    private void handleTerminalConfig(StatisticalConfig statisticalConfig) {
        // Cleared first, so the flag is absent unless this reply carries dalsariaAdOff again.
        SPUtil.remove("dalsaria_ad_off");

        List<StatisticalConfig.DatasEntity> datas = statisticalConfig.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            String pramKey = datas.get(i).getPramKey();
            String pramValue = datas.get(i).getPramValue();
            LogUtil.d(TAG, "pramKey : " + pramKey + " pramValue : " + pramValue);
            // Entries with an empty value are skipped without changing anything.
            if (TextUtils.isEmpty(pramValue)) continue;
            if ("collectionStrategy".equals(pramKey)) {
                // The value is a list of name=integer pairs joined by '&': "a=10&b=20" gives
                // updateConfig("a", 10) then updateConfig("b", 20), and empty pieces from "&&" are
                // skipped.
                String[] prams = pramValue.split("&");
                for (int j = 0; j < prams.length; j++) {
                    String param = prams[j];
                    if (TextUtils.isEmpty(param)) continue;
                    String[] values = param.split("=");
                    mReportThread.updateConfig(values[0], Integer.parseInt(values[1]));
                }
            } else if ("dalsariaAdOff".equals(pramKey)) {
                SPUtil.putString("dalsaria_ad_off", pramValue);
            } else if ("dalsariaAdParams".equals(pramKey)) {
                try {
                    Type type = new TypeToken<List<DalsaRiaParam.ParamsBean>>() {
                    }.getType();
                    List<DalsaRiaParam.ParamsBean> paramsBeanList = JsonUtil.getInstance().fromJson(pramValue, type);
                    // Only the first entry whose package name equals this app's package supplies
                    // the stored appKey and secret; later matches are not read.
                    for (int j = 0; j < paramsBeanList.size(); j++) {
                        DalsaRiaParam.ParamsBean paramsBean = paramsBeanList.get(j);
                        if (BaseApplication.getContext().getPackageName().equals(paramsBean.getPackageName())) {
                            String appKey = paramsBean.getAppKey();
                            String secret = paramsBean.getSecret();
                            SPUtil.putString("appKey", appKey);
                            SPUtil.putString("secret", secret);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A malformed list is only printed; settings already applied from this reply
                    // are kept.
                    e.printStackTrace();
                }
            }
        }
    }
}
