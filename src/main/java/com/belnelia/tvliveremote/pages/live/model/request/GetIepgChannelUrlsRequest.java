/*
 * Holds the query parameters for the live play-address lookup. Its fields are public and set
 * directly; GetIepgChannelUrls sets only resourceCode.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

public class GetIepgChannelUrlsRequest extends BaseRequest {
    public String resourceCode = "";
    public String smartCartId = "";
    public String ticket = "";
    public String weikanID = "";

    @Override
    public Map<String, String> getParamsMap() {
        // TreeMap iterates keys in sorted order: resourceCode, smartCartId, terminalType, ticket,
        // weikanID.
        Map<String, String> map = new TreeMap<>();
        map.put("resourceCode", resourceCode);
        map.put("terminalType", terminalType);
        map.put("smartCartId", smartCartId); //机顶盒编号不填
        map.put("ticket", ticket); //sts认证码不填
        map.put("weikanID", weikanID);
        return map;
    }
}
