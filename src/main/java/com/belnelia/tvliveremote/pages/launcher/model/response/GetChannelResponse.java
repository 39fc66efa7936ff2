/*
 * Wraps the channel list of a by-type query; getChannelInfo returns the list field itself, which
 * is null until filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;

import java.util.List;

/**
 * 按视频类型获取的频道列表
 */
public class GetChannelResponse extends BaseResponse {
    private List<ChannelInfo> channelInfo;

    public List<ChannelInfo> getChannelInfo() {
        return channelInfo;
    }
}
