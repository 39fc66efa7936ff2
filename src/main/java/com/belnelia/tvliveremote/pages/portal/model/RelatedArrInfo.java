package com.belnelia.tvliveremote.pages.portal.model;

/**
 * A film related to a library film; href is the address of its details.
 */
public class RelatedArrInfo {
    private String href;
    private String poster;
    private String name;
    private String time;
    private String score;

    public String getHref() {
        return href;
    }

    public String getPoster() {
        return poster;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getScore() {
        return score;
    }
}
