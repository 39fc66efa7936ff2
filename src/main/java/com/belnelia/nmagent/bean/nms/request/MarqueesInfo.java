package com.belnelia.nmagent.bean.nms.request;

/**
 * The marquee query sent to the agent server: app version and key, marquee type and the version
 * of the marquee set the box already holds.
 */
public class MarqueesInfo {
    private String version;
    private String type;
    private String appkey;
    private String marqueeVersion;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setMarqueeVersion(String marqueeVersion) {
        this.marqueeVersion = marqueeVersion;
    }
}
