package com.belnelia.tvliveremote.pages.portal.model;

/**
 * What the screens' headers show about this box: Wi-Fi name, IP address, device name and app
 * version. Filled locally by GetDeviceInfo.
 */
public class DeviceInfo {
    private String wifiName;
    private String ipAddr;
    private String deviceName;
    private String appVersion;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
