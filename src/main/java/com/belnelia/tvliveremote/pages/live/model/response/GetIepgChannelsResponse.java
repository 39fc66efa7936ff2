/*
 * Holds one group's channel list together with the group ID as a string. Both fields have setters
 * as well as getters, and the getters return the fields themselves, which are null until set.
 */
package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;

import java.util.List;

/**
 * 频道分组下的频道列表；groupId 由 GetIepgChannels 按请求的分组填入
 */
public class GetIepgChannelsResponse extends BaseResponse {
    private List<ChannelInfo> channelInfo;
    private String groupId;

    public List<ChannelInfo> getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(List<ChannelInfo> channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
