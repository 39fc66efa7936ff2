/*
 * Builds the query parameters for the channel-group request. GetIepgGroups fills cityCode and
 * groupType through the setters. getParamsMap then copies them, plus terminalType inherited from
 * BaseRequest, into a key-sorted map.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取频道分组数据
 */
public class GetIepgGroupsRequest extends BaseRequest {
    //频道分组类型
    private String groupType = "";
    //城市区县code
    private String cityCode = "";
    //是否全量获取
    private String fetchAll = "";

    @Override
    public Map<String, String> getParamsMap() {

        // The map holds exactly three keys, which iterate as cityCode, groupType, terminalType.
        // Each value defaults to an empty string unless a setter replaced it.
        Map<String, String> map = new TreeMap<>();
        map.put("groupType", groupType);
        map.put("cityCode", cityCode);
        // terminalType is not declared here; it comes from BaseRequest.
        map.put("terminalType", terminalType);

        return map;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getFetchAll() {
        return fetchAll;
    }

    public void setFetchAll(String fetchAll) {
        this.fetchAll = fetchAll;
    }
}
