package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of a page event: the page and, when it ends, the seconds it was shown.
 */
public class PageContent implements Serializable {
    private String page;
    private long durationTime;

    public void setPage(String page) {
        this.page = page;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }
}
