/*
 * Plain getter and setter holder for one video category: area code, rank, type id and name, and a
 * nested poster bean. Unlike ChannelInfo and ProgramInfo, it does not implement Serializable and
 * does not override equals.
 */
package com.belnelia.tvliveremote.pages.live.model.dto;

/**
 * 类别 图标 dto
 */
public class VideoType {

    private String areaCode;
    private int rank;
    private int videoTypeId;
    private String videoTypeName;
    private PosterInfoBean posterInfo;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getVideoTypeId() {
        return videoTypeId;
    }

    public void setVideoTypeId(int videoTypeId) {
        this.videoTypeId = videoTypeId;
    }

    public String getVideoTypeName() {
        return videoTypeName;
    }

    public void setVideoTypeName(String videoTypeName) {
        this.videoTypeName = videoTypeName;
    }

    public PosterInfoBean getPosterInfo() {
        return posterInfo;
    }

    public void setPosterInfo(PosterInfoBean posterInfo) {
        this.posterInfo = posterInfo;
    }

    /**
     * This nested class declares no fields or methods, so an instance carries no data of its own.
     */
    public static class PosterInfoBean {
    }
}
