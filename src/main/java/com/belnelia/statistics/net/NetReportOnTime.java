/*
 * Sends one statistics payload as a JSON POST to the report base URL plus "/collect". The base URL
 * comes from the setter or, if empty, from the stored "IDC_ONTIME_URL" setting. The request runs
 * asynchronously and its outcome is only logged, so callers get no result back.
 */
package com.belnelia.statistics.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class NetReportOnTime {

    private static final String TAG = "NetReportOnTime";

    private static final String INTERFACE = "/collect";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NetReportOnTime ourInstance = new NetReportOnTime();

    private String mReportUrl;

    public static NetReportOnTime getInstance() {
        return ourInstance;
    }

    private NetReportOnTime() {
    }

    /**
     * Overrides the base URL for every later report, since the instance is shared.
     */
    public void setmReportUrl(String mReportUrl) {
        this.mReportUrl = mReportUrl;
    }

    public void report(StatisticalInfo statisticalInfo) {
        if (TextUtils.isEmpty(mReportUrl)) {
            // The cached value is kept in mReportUrl, so later calls skip this lookup; if it is
            // also empty, the report is dropped, and the lookup runs again on the next call.
            mReportUrl = SPUtil.getString("IDC_ONTIME_URL", "");
            LogUtil.d(TAG, "report url is null,load from cache:" + mReportUrl);
            if (TextUtils.isEmpty(mReportUrl)) {
                return;
            }
        }

        Gson gson = new Gson();

        JSONObject object;
        try {
            // Gson output is parsed back into a JSONObject, which is logged and then turned back
            // into text for the request body.
            String jsonStr = gson.toJson(statisticalInfo, StatisticalInfo.class);
            object = new JSONObject(jsonStr);
            LogUtil.d(TAG, "info : " + object);
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException");
            return;
        }

        // Plain string joining: a base that ends in "/" gives a double slash before collect.
        String configUrl = mReportUrl + INTERFACE;
        LogUtil.d(TAG, "report configUrl : " + configUrl);

        if (TextUtils.isEmpty(configUrl)) {
            LogUtil.d(TAG, "report url is null");
            return;
        }

        try {
            // execute with a callback enqueues the request and returns at once; the tag lets the
            // request be cancelled as a group through the same TAG.
            OkHttpUtils
                    .postString()//
                    .tag(TAG)//
                    .url(configUrl)//
                    .content(object.toString())//
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                    .build()//
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures are logged only; the payload is not retried or kept here.
                            LogUtil.e(TAG, "report error : " + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.d(TAG, "report response : " + response);
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions raised while building or enqueuing the request, not network
            // failures, which reach onError.
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
