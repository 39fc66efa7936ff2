/*
 * Builds each YNM endpoint by appending a path to the "ynm_url" setting and turns the given bean
 * into JSON with JsonUtil before handing it to PubPostManager. postBoxInfo is the only upload that
 * passes the caller's callback, so it is the only one whose outcome reaches the caller.
 * postLogInfo sends the header as a form field alongside the zip file, and the other uploads post
 * the JSON as the body.
 */
package com.belnelia.business.http.nms;

import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.ICallback;
import com.belnelia.business.http.PubPostManager;
import com.belnelia.nmagent.bean.nms.request.DeviceInfo;
import com.belnelia.nmagent.bean.nms.request.HeartBeatInfo;
import com.belnelia.nmagent.bean.nms.request.LagInfo;
import com.belnelia.nmagent.bean.nms.request.LogInfo;
import com.belnelia.nmagent.bean.nms.request.ServiceAlarmInfo;

import java.io.File;
import java.util.Collections;

/**
 * Uploads to the YNM (network management) server (setting "ynm_url"), each as a JSON body.
 */
public class YNMPostManager {

    /**
     * The setting is read on every call, so a changed "ynm_url" applies to the next upload; with
     * the setting empty the URL is only the path, e.g. "/heartbeat".
     */
    private static String url(String path) {
        return SPUtil.getString("ynm_url", "") + path;
    }

    public static void postBoxInfo(DeviceInfo deviceInfo, ICallback callback) {
        PubPostManager.simpleStringPost(url("/boxInfo"), JsonUtil.getInstance().toJson(deviceInfo), callback);
    }

    public static void postPeriodic(HeartBeatInfo heartBeatInfo) {
        PubPostManager.simpleStringPost(url("/heartbeat"), JsonUtil.getInstance().toJson(heartBeatInfo), null);
    }

    public static void postLagInfo(LagInfo lagInfo) {
        PubPostManager.simpleStringPost(url("/lagInfo"), JsonUtil.getInstance().toJson(lagInfo), null);
    }

    /** The log's header goes as the form field "data", the zipped log as the file. */
    public static void postLogInfo(LogInfo logInfo, File zipLog) {
        // The map from singletonMap is immutable and holds exactly the one field "data".
        PubPostManager.simpleFilePost(url("/logInfo"),
                Collections.singletonMap("data", JsonUtil.getInstance().toJson(logInfo)), zipLog, null);
    }

    public static void postServiceAlarmInfo(ServiceAlarmInfo serviceAlarmInfo) {
        PubPostManager.simpleStringPost(url("/serviceAlarm"), JsonUtil.getInstance().toJson(serviceAlarmInfo), null);
    }
}
