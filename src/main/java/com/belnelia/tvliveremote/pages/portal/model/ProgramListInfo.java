/*
 * Holds one related-list asset as parsed from JSON: id, name, one image, and the channel's name
 * and logo. With no setters, absent fields stay null.
 */
package com.belnelia.tvliveremote.pages.portal.model;

/**
 * An asset of a related list (DEPG getProgramList).
 */
public class ProgramListInfo {
    private String id;
    private String name;
    private String imgHBig;
    private String channelName;
    private String channelLogo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgHBig() {
        return imgHBig;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }
}
