package com.belnelia.nmagent.bean.nms.request;

/**
 * The periodic heartbeat sent to the YNM server.
 * It reaches UtilService as JSON and is sent on as JSON.
 */
public class HeartBeatInfo {

    private String serialNumber;
    private String mac;
    private String moduleId;
    private String appPackage;
    private String appVersion;
    private String reportTime;
    private String ip;
}
