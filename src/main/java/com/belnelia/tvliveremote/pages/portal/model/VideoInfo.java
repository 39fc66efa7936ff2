package com.belnelia.tvliveremote.pages.portal.model;

/**
 * An item of an iEPG video list (getVideoList): a channel, an asset, an ad poster or a link,
 * told apart by resourceType (1 channel, 2 asset, 30 poster with a QR link, 31 web page, 32 asset
 * detail page). The channel history keeps them in its own table.
 */
public class VideoInfo {
    private int resourceType;
    private String resourceCode;
    private String resourceName;
    private String assetID;
    private String assetName;
    private String channelCode;
    private String posterUrl;
    private String link;
    private String eventType;
    private int jumpFlag;

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEventType() {
        return eventType;
    }

    public int getJumpFlag() {
        return jumpFlag;
    }

    public void setJumpFlag(int jumpFlag) {
        this.jumpFlag = jumpFlag;
    }
}
