package com.belnelia.business.http.nms;

import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.http.PubPostManager;
import com.belnelia.nmagent.bean.nms.request.DeviceInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads to the UMS server (setting "ums_url").
 */
public class UMSPostManager {

    /**
     * Sends a device log that the server asked for (mId names the request) with the box's info.
     */
    public static void postDeviceLog(DeviceInfo deviceInfo, String mId, File logFile) {
        Map<String, String> params = new HashMap<>();
        params.put("mId", mId);
        params.put("data", JsonUtil.getInstance().toJson(deviceInfo));
        PubPostManager.simpleFilePost(SPUtil.getString("ums_url", "") + "/deviceLog",
                params, logFile, null);
    }
}
