/*
 * Sends a single area code, plus terminalType from BaseRequest, as request parameters. An unset
 * code goes out as an empty string, and each getParamsMap call builds a new map.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按区域码获取 iEPG 版本信息
 */
public class GetIepgVersionsRequest extends BaseRequest {
    //城市区县code
    private String cityCode = "";

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new TreeMap<>();
        map.put("cityCode", cityCode);
        map.put("terminalType", terminalType);
        return map;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
