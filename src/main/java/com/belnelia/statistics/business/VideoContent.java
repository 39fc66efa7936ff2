/*
 * A video event's user tag, asset id and name, set through the setters and read only when Gson
 * turns the event holding it into JSON.
 */
package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of a video event: the asset opened.
 */
public class VideoContent implements Serializable {
    private String userTag;
    private String assetId;
    private String assetName;

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
