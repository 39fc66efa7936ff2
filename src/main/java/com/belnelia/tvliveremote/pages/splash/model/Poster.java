package com.belnelia.tvliveremote.pages.splash.model;

/**
 * A poster of the splash ad (type 632) or of the app background (type 633).
 */
public class Poster {
    /** 名称 */
    private String name;
    /** 图片地址 */
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
