/*
 * Read-only holder of one banner programme with its type and latest chapter. With no setters or
 * constructor, a new instance holds null strings and a lastChapter of 0 until something outside
 * the class fills the fields.
 */
package com.belnelia.tvliveremote.pages.launcher.model.dto;

/**
 * A programme of the home banner.
 */
public class BannerProgram {
    private String id;          //节目ID
    private String typeId;      //节目类型
    private String name;        //节目名称
    private String summary;     //简介
    private String imgHBig;     //横版大图
    private int lastChapter;    //更新至

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgHBig() {
        return imgHBig;
    }

    public int getLastChapter() {
        return lastChapter;
    }
}
