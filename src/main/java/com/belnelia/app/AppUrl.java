/*
 * Resolves the app's server URLs and stores each one in SPUtil preferences under a fixed key.
 * Then, when the app-update URL arrives, it may fetch updated player native libraries. URLs come
 * from a content provider when CommonUtil.isYahaChannel() is true, and otherwise from an HTTP GET
 * to the iepg config endpoint; every source feeds key/value pairs through saveUrls. Network calls
 * go through the TVLiveService remote interface in the main process and through UseCaseHandler
 * HTTP use cases in other processes. A failed config request reschedules initUrls on a main-looper
 * handler, while the player-library download is a second chain: version query, then zip download,
 * then decompression.
 */
package com.belnelia.app;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.app.response.ConfigInfoBean;
import com.belnelia.app.response.ParamInfo;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.model.FileInput;
import com.belnelia.base.net.http.framework.usecase.HttpFileRequest;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.UtilCallback;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.tvliveremote.TVLiveService;
import com.belnelia.tvliveremote.provider.AuthContentObserver;
import com.belnelia.tvliveremote.provider.AuthHelper;
import com.belnelia.tvliveremote.provider.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AppUrl {

    private static final String TAG = "AppUrl";
    private static final int DELAY_RETRY = 5 * 1000;
    private static AuthContentObserver observer;
    /**
     *  请求iepg配置接口 5s 后重试
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls the no-argument initUrls, so each retry re-reads iepg_url from preferences and picks
     * up an EPG_URL saved by an earlier response rather than reusing the first address.
     */
    private static Runnable urlRunnable = new Runnable() {
        @Override
        public void run() {
            initUrls();
        }
    };
    private static final String CONFIG_PATH = "/cache/com.fiship.cibn/auth.json";

    /**
     * Uses the iepg_url stored in preferences, or the built-in default when none has been saved
     * yet.
     */
    public static void initUrls() {
        String iepgUrl = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        initUrls(iepgUrl);
    }

    /**
     * The iepgUrl argument is only used on the network path; the provider path ignores it.
     */
    public static void initUrls(String iepgUrl) {
        if (CommonUtil.isYahaChannel()) {
            LogUtil.d(TAG, "initUrls from provider");
            initUrlFromProvider();
            // The observer is static, so it is created and registered at most once per process
            // however often initUrls runs.
            if (observer == null) {
                LogUtil.d(TAG, "regist observer");
                // The observer's Handler is bound to the main looper, so its change callbacks are
                // delivered on the main thread.
                observer = new AuthContentObserver(new Handler(Looper.getMainLooper()));
                BaseApplication.getContext()
                        .getContentResolver()
                        .registerContentObserver(Provider.UrlColumns.CONTENT_URI, true, observer);
            }
        } else {
            initUrlFromNet(iepgUrl);
        }
    }

    /**
     * Maps a config key to its preference key, so for example ("EPG_URL", v) stores v under
     * "iepg_url", which the next initUrls() reads. Keys not listed, including null keys
     * (equals(null) is false), are dropped without a log.
     */
    private static void saveUrls(String key, String value) {
        if ("PHONE_DL_CODE_URL".equals(key)) {
            LogUtil.d(TAG, "phone download request url : " + value);
            SPUtil.putString("qrcode_phone_dl_url", value);
        } else if ("TV_DM_CODE_URL".equals(key)) {
            LogUtil.d(TAG, "qrCode request url : " + value);
            SPUtil.putString("qrcode_request_url", value);
        } else if ("APP_UPDATE_URL".equals(key)) {
            LogUtil.d(TAG, "update request url : " + value);
            SPUtil.putString("update_request_url", value);
            // Runs after the put, so requestPlayerSO reads the update URL just stored rather than
            // an older value.
            initPlayer();
        } else if ("EPG_URL".equals(key)) {
            LogUtil.d(TAG, "epg url : " + value);
            SPUtil.putString("iepg_url", value);
        } else if ("DEPG_R_URL".equals(key)) {
            LogUtil.d(TAG, "depg url : " + value);
            SPUtil.putString("depg_url", value);
        } else if ("FUC_URL".equals(key)) {
            LogUtil.d(TAG, "fuc url : " + value);
            SPUtil.putString("fuc_url", value);
        } else if ("APP_URL".equals(key)) {
            LogUtil.d(TAG, "app url : " + value);
            SPUtil.putString("app_url", value);
        } else if ("UMS_URL".equals(key)) {
            LogUtil.d(TAG, "ums url : " + value);
            SPUtil.putString("ums_url", value);
        } else if ("MES_URL".equals(key)) {
            LogUtil.d(TAG, "mes url : " + value);
            SPUtil.putString("mes_url", value);
        } else if ("YNM_URL".equals(key)) {
            LogUtil.d(TAG, "ynm url : " + value);
            SPUtil.putString("ynm_url", value);
        } else if ("SEARCH_URL".equals(key)) {
            LogUtil.d(TAG, "search url : " + value);
            SPUtil.putString("search_url", value);
        } else if ("xmpp_domain".equals(key)) {
            LogUtil.d(TAG, "xmpp_domain" + " : " + value);
            SPUtil.putString("xmpp_domain", value);
        } else if ("xmpp_url".equals(key)) {
            LogUtil.d(TAG, "xmpp_url" + " : " + value);
            SPUtil.putString("xmpp_url", value);
        } else if ("xmpp_relogin_interval".equals(key)) {
            LogUtil.d(TAG, "xmpp_relogin_interval" + " : " + value);
            SPUtil.putString("xmpp_relogin_interval", value);
        } else if ("library_video_decode_url".equals(key)) {
            LogUtil.d(TAG, "library_video_decode_url" + ":" + value);
            SPUtil.putString("library_video_decode_url", value);
        } else if ("IDC_ONTIME_URL".equals(key)) {
            LogUtil.d(TAG, "IDC_ONTIME_URL" + ":" + value);
            SPUtil.putString("IDC_ONTIME_URL", value);
        }
    }

    /**
     * A null or empty map saves nothing, and unlike the network path no retry is scheduled here.
     */
    private static void initUrlFromProvider() {
        Map<String, String> map = AuthHelper.getUrlInfoMap(BaseApplication.getContext());
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                saveUrls(key, map.get(key));
            }
        }
    }

    /**
     * Parses the JSON at CONFIG_PATH into a ConfigInfoBean and passes each parameter pair to
     * saveUrls; the reader is closed in finally whether or not parsing succeeds.
     */
    private static void initUrlFromFile() {
        BufferedReader br = null;
        String path = "";
        try {
            LogUtil.d(TAG, " --KEYPATH-- init urls from moui auth file " + CONFIG_PATH);
            br = new BufferedReader(new FileReader(CONFIG_PATH));
            ConfigInfoBean bean = JsonUtil.getInstance().fromJson(br, ConfigInfoBean.class);
            if (bean != null && bean.getDatas() != null) {
                List<ConfigInfoBean.DatasEntity.ParamInfoListEntity> paramInfoEntitys = bean.getDatas().getParamInfoList();
                for (ConfigInfoBean.DatasEntity.ParamInfoListEntity paramInfo : paramInfoEntitys) {
                    String key = paramInfo.getPramKey();
                    String value = paramInfo.getPramValue();
                    saveUrls(key, value);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtil.d(TAG, path + " not found");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends the fixed query to the base address, so a base "B" becomes
     * "B/getPram?version=V001&PramName=serverConfig".
     */
    private static void initUrlFromNet(String iepgUrl) {

        final StringBuilder sb = new StringBuilder();
        sb.append(iepgUrl).append("/getPram?version=V001&PramName=serverConfig");
        LogUtil.d(TAG, " --KEYPATH-- init urls from iepg : " + sb.toString());
        // The main process delegates the GET to the remote utility service; other processes run an
        // HttpRequest on the background thread-pool scheduler.
        if (CommonUtil.isMainProcess()) {
            try {
                TVLiveService.iUtilInterface.simpleGet(sb.toString(), new UtilCallback() {
                    @Override
                    public void onSuccess(String response) throws RemoteException {
                        handleUrlsSuccess(response);
                    }

                    @Override
                    public void onError(String error, String name) throws RemoteException {
                        // Removing any pending retry before posting keeps at most one retry
                        // queued, so repeated errors never stack up parallel requests.
                        sHandler.removeCallbacks(urlRunnable);
                        sHandler.postDelayed(urlRunnable, DELAY_RETRY);
                    }
                });
            } catch (Exception e) {
                // An exception thrown by the call itself is only logged; unlike onError, it
                // schedules no retry.
                LogUtil.e(TAG, e.getMessage());
            }
        } else {
            new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()).execute(new HttpRequest(),
                    new HttpRequest.RequestValues(HttpMethod.GET, sb.toString(), null),
                    new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                        @Override
                        public void onSuccess(HttpRequest.ResponseValue value) {
                            handleUrlsSuccess(value.toString());
                        }

                        @Override
                        public void onError(Exception e) {
                            sHandler.removeCallbacks(urlRunnable);
                            sHandler.postDelayed(urlRunnable, DELAY_RETRY);
                        }
                    });
        }
    }

    /**
     * Parses the config response as a ParamInfo and saves every key/value pair in list order; a
     * parse failure or any other exception is printed and swallowed, with no retry.
     */
    private static void handleUrlsSuccess(String response) {
        LogUtil.d(TAG, "init urls from iepg response : " + response);
        try {
            ParamInfo bean = JsonUtil.getInstance().fromJson(response, ParamInfo.class);
            if (bean != null) {
                List<ParamInfo.ParamDataInfo> paramInfoEntitys = bean.getDatas();

                // Evaluates to 0 for a null or empty list, so the loop only runs when there are
                // entries.
                int totalNum = paramInfoEntitys != null && paramInfoEntitys.size() > 0 ? paramInfoEntitys.size() : 0;
                if (totalNum > 0) {
                    for (int i = 0; i < totalNum; i++) {
                        String key = paramInfoEntitys.get(i).getPramKey();
                        String value = paramInfoEntitys.get(i).getPramValue();
                        saveUrls(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ":util" and ":helper" processes check for a player update; other processes return
     * without any request.
     */
    private static void initPlayer() {
        String processName = CommonUtil.getCurProcessName(BaseApplication.getContext());
        LogUtil.d(TAG, " initPlayer : " + processName);
        if ((BaseApplication.getContext().getPackageName() + ":util").equals(processName)
                || (BaseApplication.getContext().getPackageName() + ":helper").equals(processName)) {
            File file = new File("/data/data/"
                    + BaseApplication.getContext().getPackageName() + "/libijkffmpeg.so");
            // The limit is 2*24*60*60*1000 = 172,800,000 ms (two days), which fits in an int. A
            // missing file has lastModified() 0, so the difference is huge and the libraries are
            // requested.
            if ((System.currentTimeMillis() - file.lastModified()) > 2 * 24 * 60 * 60 * 1000) {
                requestPlayerSO();
            } else {
                LogUtil.d(TAG, " player so not update ..");
            }
        }
    }

    /**
     * Asks the update server for the player library package, reporting the installed version taken
     * from the "so_version" preference (default "0").
     */
    public static void requestPlayerSO() {
        String so_Version = SPUtil.getString("so_version", "0");
        File fileff = new File("/data/data/"
                + BaseApplication.getContext().getPackageName() + "/libijkffmpeg.so");
        File filesdl = new File("/data/data/"
                + BaseApplication.getContext().getPackageName() + "/libijksdl.so");
        File fileplayer = new File("/data/data/"
                + BaseApplication.getContext().getPackageName() + "/libijkplayer.so");
        // If any one of the three libraries is missing, the stored version is reset to "0", so the
        // request reports no installed version.
        if (!fileff.exists() || !filesdl.exists() || !fileplayer.exists()) {
            so_Version = "0";
            SPUtil.putString("so_version", "0");
        }

        // The base comes from the stored update_request_url; if none is stored yet, the URL is
        // just "/versionupdate".
        final String url = SPUtil.getString("update_request_url", "") + "/versionupdate";
        final String fName = "ijkPlayerSo.zip";
        final String saveDir = "/data/data/" + BaseApplication.getContext().getPackageName() + "/";
        // With so_version "5", the application parameter becomes "3_ijkPlayerSo_5".
        final String requestUrl = url +
                "?application=3_ijkPlayerSo_" +
                so_Version +
                "&channelId=0&system=0&terminaltype=1&version=3";
        LogUtil.d(TAG, " requestPlayerSO url : " + requestUrl);
        if (CommonUtil.isMainProcess()) {
            try {
                TVLiveService.iUtilInterface.simpleGet(requestUrl, new UtilCallback() {
                    @Override
                    public void onSuccess(String response) throws RemoteException {
                        handleSoPathSuccess(response, saveDir, fName);
                    }

                    @Override
                    public void onError(String error, String name) throws RemoteException {
                        LogUtil.d(TAG, " request player so json error ");
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else {
            UseCaseHandler.getInstance().execute(new HttpRequest(),
                    new HttpRequest.RequestValues(HttpMethod.GET, requestUrl, null),
                    new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                        @Override
                        public void onSuccess(HttpRequest.ResponseValue response) {
                            handleSoPathSuccess(response.toString(), saveDir, fName);
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtil.d(TAG, " request player so json error ");
                        }
                    });
        }
    }

    /**
     * Proceeds only when ret is "0" and the first update entry has a non-empty updateurl; it then
     * downloads that zip to downPath/fileName and decompresses it with the entry's version. Any
     * exception, including parse errors, is printed and swallowed.
     */
    private static void handleSoPathSuccess(String response, final String downPath, final String fileName) {
        LogUtil.d(TAG, "onResponse json : " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                ResponseInfo responseinfo = JsonUtil.getInstance().fromJson(response.toString(), ResponseInfo.class);
                if ("0".equals(responseinfo.getRet())) {
                    List<ResponseInfo.UpdateinfoBean> updateinfoBeen = responseinfo.getUpdateinfo();
                    if (updateinfoBeen != null && updateinfoBeen.size() > 0 && updateinfoBeen.get(0) != null) {
                        String zipUrl = updateinfoBeen.get(0).getUpdateurl();
                        final String fileVersion = updateinfoBeen.get(0).getUpdateversion();
                        if (!TextUtils.isEmpty(zipUrl)) {
                            final File file = new File(downPath, fileName);
                            // Removes any earlier archive at the same path before the download
                            // writes it.
                            if (file.exists()) {
                                file.delete();
                            }
                            // The download is routed like the query: remote service in the main
                            // process, HttpFileRequest elsewhere.
                            if (CommonUtil.isMainProcess()) {
                                try {
                                    TVLiveService.iUtilInterface.simpleDownload(zipUrl, downPath, fileName, new UtilCallback() {
                                        @Override
                                        public void onSuccess(String result) throws RemoteException {
                                            LogUtil.d(TAG, "-- download " + file.getName() + " success .");
                                            // Decompression only runs after the download reports
                                            // success, and it uses the same File object the delete
                                            // above checked.
                                            CommonUtil.zipDecompressing(file, downPath, fileVersion);
                                        }

                                        @Override
                                        public void onError(String error, String name) throws RemoteException {
                                            LogUtil.d(TAG, " request player so file error ");
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtil.e(TAG, e.getMessage());
                                }
                            } else {
                                UseCaseHandler.getInstance().execute(new HttpFileRequest(),
                                        new HttpFileRequest.RequestValues(HttpMethod.GET, zipUrl, null,
                                                new FileInput(downPath, fileName)),
                                        new UseCaseDefaultCallback<HttpFileRequest.ResponseValue>() {
                                            @Override
                                            public void onSuccess(HttpFileRequest.ResponseValue value) {
                                                LogUtil.d(TAG, "-- download " + file.getName() + " success .");
                                                CommonUtil.zipDecompressing(file, downPath, fileVersion);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                LogUtil.d(TAG, " request player so file error ");
                                            }
                                        });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
