/*
 * Builds the parameters of a channel-list query from a data version, a group ID and a customer
 * type, plus terminalType from BaseRequest. Of these fields only videoType can be read back,
 * through getVideoType.
 */
package com.belnelia.tvliveremote.pages.live.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取频道分组下的频道列表
 */
public class GetIepgChannelsRequest extends BaseRequest {
    //频道数据版本，0为全量
    private int channelVersion;
    //频道分组ID
    private int videoType;
    //客户类型
    private String customType = "";

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new TreeMap<>();
        // Both ints go out as decimal text, so an unset channelVersion is sent as "0".
        map.put("channelVersion", channelVersion + "");
        map.put("videoType", videoType + "");
        map.put("customType", customType);
        map.put("terminalType", terminalType);
        return map;
    }

    public void setChannelVersion(int channelVersion) {
        this.channelVersion = channelVersion;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }
}
