/*
 * Nests the area code inside a RegionBean, so callers reach it through getRegion().getCityCode();
 * both levels are null until filled.
 */
package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;

/**
 * getCityInfo 返回的区域信息
 */
public class GetAreaCodeResponse extends BaseResponse {
    private RegionBean region;

    public RegionBean getRegion() {
        return region;
    }

    public static class RegionBean {
        //区域码，即其他 iEPG 接口的 cityCode
        private String cityCode;

        public String getCityCode() {
            return cityCode;
        }
    }
}
