/*
 * Gathers the four location IDs and the paging values of a nearby-library query into request
 * parameters. Setters only store values; getParamsMap builds a new TreeMap on each call, so keys
 * come out in alphabetical order, from areaId through terminalType.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按区域分页获取附近用户的片库
 */
public class GetNearbyLibrayRequest extends BaseRequest {
    /**
     * Location IDs default to empty strings, so any left unset are sent as empty values rather
     * than left out.
     */
    private String areaId = "";
    private String cityId = "";
    private String countyId = "";
    private String regionId = "";
    /** 第几页 */
    private int page;
    /** 每页条数 */
    private int pageSize;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("areaId", areaId);
        params.put("cityId", cityId);
        params.put("countyId", countyId);
        params.put("regionId", regionId);
        // page and pageSize default to 0 and are sent as text, so page 2 becomes "2".
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("terminalType", terminalType);
        return params;
    }
}
