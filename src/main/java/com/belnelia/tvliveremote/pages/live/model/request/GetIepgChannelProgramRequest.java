/*
 * Gathers a channel resource code and a time window into the parameters of a programme-list query.
 * getParamsMap copies them into a new TreeMap with terminalType, so the keys sort as beginTime,
 * channelResourceCode, endTime, terminalType.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取频道在一段时间内的节目单，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class GetIepgChannelProgramRequest extends BaseRequest {
    //频道的资源号
    private int channelResourceCode;
    //开始时间
    private String beginTime = "";
    //结束时间
    private String endTime = "";

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new TreeMap<>();
        // The int resource code is sent as decimal text, so if unset it goes out as "0"; the times
        // are sent as given, with no format check.
        map.put("channelResourceCode", channelResourceCode + "");
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        map.put("terminalType", terminalType);
        return map;
    }

    public void setChannelResourceCode(int channelResourceCode) {
        this.channelResourceCode = channelResourceCode;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
