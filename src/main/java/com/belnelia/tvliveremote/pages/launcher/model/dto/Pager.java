package com.belnelia.tvliveremote.pages.launcher.model.dto;

/**
 * Paging of a FUC library list.
 */
public class Pager {
    private int pageCount;  //总页数

    public int getPageCount() {
        return pageCount;
    }
}
