package com.belnelia.nmagent.bean.nms.request;

/**
 * A service alarm sent to the YNM server: the code (e.g. 3001 download failed, 3006/3007 install
 * or uninstall not confirmed, 3008 player error), its level and the message.
 */
public class ServiceAlarmInfo {

    private String serialNumber;
    private String mac;
    private String moduleId;
    private String appPackage;
    private String appVersion;
    private String reportTime;
    private String alarmCode;
    private String alarmLevel;
    private String alarmInfo;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public void setAlarmInfo(String alarmInfo) {
        this.alarmInfo = alarmInfo;
    }
}
