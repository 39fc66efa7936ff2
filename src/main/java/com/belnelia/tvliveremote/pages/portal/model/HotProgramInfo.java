/*
 * Holds one hot-list entry as parsed from JSON. No field has a setter, so only a reflection-based
 * parser fills them, and any missing field stays null.
 */
package com.belnelia.tvliveremote.pages.portal.model;

/**
 * One entry of the hot list (DEPG getBannerPrograms).
 */
public class HotProgramInfo {
    private String id;
    private String name;
    private String description;
    private String channelName;
    private String imgV;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getImgV() {
        return imgV;
    }
}
