/*
 * Talks to the statistics server through OkHttpUtils. requestConfigInfo fetches one UrlManager
 * config URL asynchronously and hands the parsed config, or null on any failure, to the
 * ProcessConfig that was set last. report posts one batch synchronously to a report URL that is
 * shared state: setReportUrl stores it, and getReportUrl falls back to the saved "idc_url"
 * preference while it is empty. Every request carries TAG, so clearAllRequest cancels all pending
 * config and report calls together.
 */
package com.belnelia.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.intf.ProcessConfig;
import com.belnelia.statistics.json.StatisticalConfig;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.manager.UrlManager;
import com.belnelia.statistics.utils.LogUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * The statistics server: config requests (answers go to the ProcessConfig on the main thread)
 * and batch reports to {report url}/report, the report URL being the server config's IDC_URL.
 */
public class NetReport {
    /**
     * Used both as the log tag and as the OkHttp request tag that clearAllRequest cancels by.
     */
    private static final String TAG = "NetReport";

    private static final String INTERFACE = "/report";

    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls still share one instance.
     */
    private static NetReport sInstance;

    private ProcessConfig mProcessConfig;
    /**
     * Volatile, so a URL set on one thread is seen by report running on another.
     */
    private volatile String mReportUrl;

    private NetReport() {
    }

    public static synchronized NetReport getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetReport();
        }
        return sInstance;
    }

    public void setProcessConfig(ProcessConfig processConfig) {
        mProcessConfig = processConfig;
    }

    public void setReportUrl(String reportUrl) {
        mReportUrl = reportUrl;
    }

    /** The report URL; until the server config gives one, the one saved by the last run. */
    public String getReportUrl() {
        return TextUtils.isEmpty(mReportUrl) ? SPUtil.getString("idc_url", "") : mReportUrl;
    }

    public void requestConfigInfo(final UrlManager.Url url) {
        LogUtil.d(TAG, "requestConfigInfo " + url.getUrl());
        OkHttpUtils.get().url(url.getUrl()).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e(TAG, "config error : " + e.getMessage());
                // Failure still produces one answer for this url, with null standing for no usable
                // config.
                onConfig(null, url);
            }

            @Override
            public void onResponse(String response, int id) {
                StatisticalConfig config = null;
                try {
                    config = new Gson().fromJson(response, StatisticalConfig.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "config parse error : " + e.getMessage());
                }
                // A reply that parses but carries no datas is treated like a parse error, e.g.
                // "{}" gives a config whose getDatas() is null because Gson leaves missing fields
                // null, so null is passed on.
                onConfig(config == null || config.getDatas() == null ? null : config, url);
            }
        });
    }

    private void onConfig(StatisticalConfig config, UrlManager.Url url) {
        // With no ProcessConfig set, the answer is dropped.
        if (mProcessConfig != null) {
            mProcessConfig.onConfig(config, url);
        }
    }

    public void clearAllRequest() {
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * Posts one batch and waits for the answer (call it off the main thread).
     *
     * @return true when the server took the batch
     */
    public boolean report(StatisticalInfo statisticalInfo) {
        String reportUrl = getReportUrl();
        // With neither a server-given nor a saved URL, nothing is sent and the result is false,
        // the same as a failed post.
        if (TextUtils.isEmpty(reportUrl)) {
            return false;
        }
        String json = new Gson().toJson(statisticalInfo, StatisticalInfo.class);
        try (Response response = OkHttpUtils.postString()
                .tag(TAG)
                .url(reportUrl + INTERFACE)
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute()) {
            LogUtil.d(TAG, "report " + response.code());
            // isSuccessful holds only for codes 200 to 299, so 204 counts as taken while 302 or
            // 500 do not.
            return response.isSuccessful();
        } catch (Exception e) {
            // Network errors, timeouts and calls cancelled by clearAllRequest all end here as
            // false.
            LogUtil.e(TAG, "report error : " + e.getMessage());
            return false;
        }
    }
}
