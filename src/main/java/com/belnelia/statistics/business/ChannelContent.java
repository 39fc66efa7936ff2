package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of a channel event (a recommended channel chosen, a live channel entered).
 */
public class ChannelContent implements Serializable {
    private String userTag;
    private String channelId;
    private String channelName;

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
