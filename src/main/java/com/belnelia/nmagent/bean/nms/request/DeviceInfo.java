package com.belnelia.nmagent.bean.nms.request;

/**
 * The box's description sent to the agent servers (box info, device log).
 * It reaches UtilService as JSON and is sent on as JSON.
 */
public class DeviceInfo {

    private String serialNumber;
    private String mac;
    private String moduleId;
    private String appPackage;
    private String appVersion;
    private String reportTime;
    private String model;
    private String osVersion;
    private String ip;
}
