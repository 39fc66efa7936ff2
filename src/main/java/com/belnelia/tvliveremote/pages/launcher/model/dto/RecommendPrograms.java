package com.belnelia.tvliveremote.pages.launcher.model.dto;

import java.util.List;

/**
 * A recommend bit (a TV-guide row) with one page of its programmes.
 */
public class RecommendPrograms {
    private String id;              //推荐位ID
    private String name;            //推荐位名称
    private String icon;            //推荐位图标
    private int pageCount;          //节目总页数
    private List<Program> programs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
