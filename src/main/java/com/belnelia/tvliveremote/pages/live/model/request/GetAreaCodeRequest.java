/*
 * Turns the county, region and city IDs set through the setters into request parameters and adds
 * terminalType from BaseRequest. Each ID defaults to an empty string, so unset ones are sent
 * empty, and getParamsMap builds a new alphabetically keyed TreeMap on every call.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 根据区县、地区、城市ID查询区域码
 */
public class GetAreaCodeRequest extends BaseRequest {
    //区县ID
    private String countyId = "";
    //地区ID
    private String regionId = "";
    //城市ID
    private String cityId = "";

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new TreeMap<>();
        map.put("countyId", countyId);
        map.put("regionId", regionId);
        map.put("cityId", cityId);
        map.put("terminalType", terminalType);
        return map;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
