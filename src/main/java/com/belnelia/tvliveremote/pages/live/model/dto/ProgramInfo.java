/*
 * Serializable holder for one programme-guide entry: times, name, asset id, play URL and status.
 * Equality and hashing depend only on programId and channelResourceCode, so entries with the same
 * pair are treated as one in hashed collections, whatever their other fields hold.
 */
package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;

public class ProgramInfo implements Serializable{
    private int  programId;           //节目资产ID
    private int  channelResourceCode; //频道的资源号
    private String channelCode;         //频道code
    private String eventDate;           //业务日期
    private String beginTime;           //节目开始时间
    private String endTime;             //节目结束时间
    private String eventName;           //节目名称
    private String assetID;             //资产ID
    private String playURL;             //直播URL
    private int status;  //收看状态

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProgramInfo){
            ProgramInfo temp = (ProgramInfo)obj;
            // The strings, including the times and the URL, are not compared.
            return temp.getProgramId() == getProgramId() && temp.getChannelResourceCode() == getChannelResourceCode();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, programId 2 and channelResourceCode 7 give 31*2+7 = 69. Large ids wrap
        // around under int arithmetic, which only affects hash spread.
        return 31 * programId + channelResourceCode;
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * This field and channelResourceCode feed the hash, so neither should change while the object
     * sits in a HashSet or HashMap.
     */
    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getChannelResourceCode() {
        return channelResourceCode;
    }

    public void setChannelResourceCode(int channelResourceCode) {
        this.channelResourceCode = channelResourceCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
