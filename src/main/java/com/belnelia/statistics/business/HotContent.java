/*
 * Fields of a hot-list event, filled through the setters; there are no getters, and Gson reads the
 * fields when the event holding this content is turned into JSON.
 */
package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of a hot-list event: the programme chosen.
 */
public class HotContent implements Serializable {
    private String userTag;
    private String id;
    private String name;
    private String channelName;

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
