package com.belnelia.tvliveremote.bean;

/**
 * The TV's presence as broadcast on the LAN: address, model, DLNA and web-server ports, channel,
 * whether the phone may type on it and the package.
 */
public class UDPDataInfo {

    private String ip;
    private String model;
    private String dlnaPort;
    private String channelId;
    private boolean acessInput;
    private String sdkPort;
    private String packageName;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDlnaPort() {
        return dlnaPort;
    }

    public void setDlnaPort(String dlnaPort) {
        this.dlnaPort = dlnaPort;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isAcessInput() {
        return acessInput;
    }

    public void setAcessInput(boolean acessInput) {
        this.acessInput = acessInput;
    }

    public void setSdkPort(String sdkPort) {
        this.sdkPort = sdkPort;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
