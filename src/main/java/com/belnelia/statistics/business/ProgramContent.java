/*
 * Fields of a programme or video-play event, filled through the setters and written by Gson with
 * the event that carries it. Strings never set stay null, which Gson leaves out by default.
 */
package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of a programme or video-play event; durationTime in seconds.
 */
public class ProgramContent implements Serializable {
    private String name;
    private String fromType;
    private String fromId;
    private String assetId;
    private String channelId;
    private String playUrl;
    private String provider;
    private long durationTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * A duration never set stays 0 and is written as 0, unlike the String fields.
     */
    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }
}
