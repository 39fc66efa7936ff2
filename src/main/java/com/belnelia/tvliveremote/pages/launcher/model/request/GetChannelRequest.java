/*
 * Collects the area code and video type set through the setters into request parameters;
 * getParamsMap builds a new sorted map on each call and adds terminalType from BaseRequest.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按区域码和视频类型获取频道
 */
public class GetChannelRequest extends BaseRequest {
    /** 区域码 */
    private String cityCode = "";
    /** 视频类型 */
    private int videoType;

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("cityCode", cityCode);
        // The int is sent as its decimal text, so an unset videoType goes out as "0".
        params.put("videoType", videoType + "");
        params.put("terminalType", terminalType);
        return params;
    }
}
