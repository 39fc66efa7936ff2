package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;

import java.util.List;

/**
 * The pairing server's answer to getBindedDevices: the phones bound to this box.
 */
public class DeviceListInfo {
    private List<BindedDevcieInfo> devices;

    public List<BindedDevcieInfo> getDevices() {
        return devices;
    }
}
