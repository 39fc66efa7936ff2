/*
 * Programme record with its images, channel details and latest chapter. Summary, lastChapter and
 * the channel fields have no setters, so a Program built in code through the setters leaves them
 * null or 0. Implementing Serializable allows standard Java serialization of its fields.
 */
package com.belnelia.tvliveremote.pages.launcher.model.dto;

import java.io.Serializable;

/**
 * A programme of a recommend bit (DEPG), also kept as JSON in the play history.
 */
public class Program implements Serializable {
    private String id;          //节目ID
    private String typeId;      //节目类型
    private String name;        //节目名称
    private String summary;     //简介
    private String imgHBig;     //横版大图
    private String imgH;        //横版图
    private String imgV;        //竖版图
    private int lastChapter;    //更新至（集数，或 yyyyMMdd 期数）
    private String channelLogo; //频道台标
    private String channelName; //频道名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgHBig() {
        return imgHBig;
    }

    public void setImgHBig(String imgHBig) {
        this.imgHBig = imgHBig;
    }

    /**
     * There is no matching getter, so this value is reachable only through the field itself, for
     * example by Java serialization or a field-based JSON mapper.
     */
    public void setImgH(String imgH) {
        this.imgH = imgH;
    }

    public String getImgV() {
        return imgV;
    }

    public void setImgV(String imgV) {
        this.imgV = imgV;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public String getChannelName() {
        return channelName;
    }
}
