/*
 * Request whose parameter map sends one resource code together with the terminal type to ask for a
 * play address.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

public class GetPlayUrlRequest extends BaseRequest {
    
    /** 资源唯一编码 */
    private String resourceCode = "";

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    @Override
    public Map<String, String> getParamsMap() {
        
        // TreeMap keeps the parameters sorted by key; terminalType is inherited from BaseRequest,
        // since it is not declared here.
        Map<String, String> params = new TreeMap<String, String>();

        /** 资源唯一编码 */
        params.put("resourceCode", resourceCode);
        
        /** 终端类型 */
        params.put("terminalType", terminalType);
        

        return params;
    }
}
