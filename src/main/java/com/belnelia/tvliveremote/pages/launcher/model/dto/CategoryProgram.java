/*
 * Read-only holder of one category-page programme; unlike the banner one, it carries no type id.
 * Without setters, its strings start null and lastChapter starts at 0.
 */
package com.belnelia.tvliveremote.pages.launcher.model.dto;

/**
 * A programme of a category page.
 */
public class CategoryProgram {
    private String id;          //节目ID
    private String name;        //节目名称
    private String summary;     //简介
    private String imgHBig;     //横版大图
    private int lastChapter;    //更新至

    public String getId() {
        return id;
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
