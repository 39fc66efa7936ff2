/*
 * Turns the per-slot programme count and the parent slot code into request parameters and adds
 * terminalType from BaseRequest. pageSize is held and sent as a string exactly as given, with no
 * number conversion, and both fields are empty strings until set.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取一个父推荐位下的推荐位及其节目
 */
public class GetRecommendBitRequest extends BaseRequest {
    /** 每个推荐位的节目数 */
    private String pageSize = "";
    /** 父推荐位编码 */
    private String parentCode = "";

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("pageSize", pageSize);
        params.put("parentCode", parentCode);
        params.put("terminalType", terminalType);
        return params;
    }
}
