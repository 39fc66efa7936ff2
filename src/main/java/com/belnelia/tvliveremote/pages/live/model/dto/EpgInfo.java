package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;

/**
 * A watched channel, kept as JSON in the history and favourite tables.
 */
public class EpgInfo implements Serializable {
    private ChannelInfo channelInfo;

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
