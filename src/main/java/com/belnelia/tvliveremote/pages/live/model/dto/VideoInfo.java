/*
 * Carries the four integers the live plugin needs to give a play address, each with a plain getter
 * and setter. All of them default to 0, and nothing here checks their range.
 */
package com.belnelia.tvliveremote.pages.live.model.dto;

/**
 * What the live plugin needs to give a play address: group, channel, stream and time shift.
 */
public class VideoInfo {
    private int groupId;
    private int channelId;
    private int streamIndex;
    private int timeshift;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public int getTimeshift() {
        return timeshift;
    }

    public void setTimeshift(int timeshift) {
        this.timeshift = timeshift;
    }
}
