package com.belnelia.nmagent.bean.nms.request;

/**
 * The header of a log upload to the YNM server (the log file goes with it).
 * It reaches UtilService as JSON and is sent on as JSON.
 */
public class LogInfo {

    private String serialNumber;
    private String mac;
    private String moduleId;
    private String appPackage;
    private String appVersion;
    private String reportTime;
    private String logType;
    private String logInfo;
}
