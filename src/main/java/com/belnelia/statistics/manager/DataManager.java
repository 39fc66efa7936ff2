/*
 * Wraps a list of events together with one device header to form the payload for a report; the
 * header is built lazily and reused by every later call.
 */
package com.belnelia.statistics.manager;

import android.os.Build;

import com.belnelia.BaseApplication;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.HeaderUtil;

import java.util.List;

public class DataManager {

    private static final String TAG = "DataManager";

    private static StatisticalInfo.Header sHeader;

    public static void setHeader(StatisticalInfo.Header header) {
        sHeader = header;
    }

    public static StatisticalInfo obtainReportData(List<StatisticalInfo.EventInfo> event) {
        StatisticalInfo statisticalInfo = new StatisticalInfo();
        // Built only when no header is set, so after the first build later calls reuse it; passing
        // null to setHeader forces a fresh build on the next call.
        if (sHeader == null) {
            sHeader = HeaderUtil.build(BaseApplication.getContext());
            sHeader.setTerminalType("1");
            // Both the device id and the device serial number are filled from the same serial
            // number.
            sHeader.setDev_id(DeviceUtil.getSerialNumber());
            sHeader.setDev_sn(DeviceUtil.getSerialNumber());
            sHeader.setOs_ver(Build.VERSION.RELEASE);
        }
        statisticalInfo.setHeader(sHeader);
        statisticalInfo.setEvent(event);
        return statisticalInfo;
    }
}
