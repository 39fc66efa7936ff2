/*
 * Holds one mutable, serializable record of five text fields (page, type, channel ID, channel
 * code, program name) and one long duration, each with its own getter and setter that store or
 * return the value as given, with no checks.
 */
package com.belnelia.statistics.business;

import java.io.Serializable;

public class SwitchTVContent implements Serializable {
    private String page;
    private String type;
    private String channelID;
    private String channelCode;
    private String programName;
    /**
     * Defaults to 0 until setDurationTime is called; no unit is enforced here.
     */
    private long   durationTime;

    public void setPage(String page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getPage() {
        return page;
    }

    public String getType() {
        return type;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getProgramName() {
        return programName;
    }

    public long getDurationTime() {
        return durationTime;
    }

    @Override
    public String toString() {
        // Builds a debug text of every field except channelID, quoting the string fields; null
        // strings print as null.
        return "SwitchTVContent{" +
                "page='" + page + '\'' +
                ", type='" + type + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", programName='" + programName + '\'' +
                ", durationTime=" + durationTime +
                '}';
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
}
