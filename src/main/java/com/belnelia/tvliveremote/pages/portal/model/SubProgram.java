package com.belnelia.tvliveremote.pages.portal.model;

/**
 * One episode of an asset: the channel and the time ("yyyy-MM-dd HH:mm:ss") it is aired at.
 */
public class SubProgram {
    private String seqNum;
    private String eventName;
    private String channelCode;
    private String beginTime;
    private String endTime;
    private String playURL;

    public String getSeqNum() {
        return seqNum;
    }

    public String getEventName() {
        return eventName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPlayURL() {
        return playURL;
    }
}
