/*
 * Parsed from the JSON of the play-address lookup. It carries the list of PlayUrlInfo entries and
 * a channel id, which GetIepgChannelUrls fills in after parsing.
 */
package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;

import java.util.List;

/**
 * 根据频道code查询播放地址接口
 */
public class GetIepgChannelUrlsResponse extends BaseResponse {
    /**
     * GetIepgChannelUrls overwrites this with the request's resourceCode after parsing, so callers
     * can match the addresses to the channel they asked for.
     */
    private String channelId;
    private List<PlayUrlInfo> playURLList;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<PlayUrlInfo> getPlayURLList() {
        return playURLList;
    }

    public void setPlayURLList(List<PlayUrlInfo> playURLList) {
        this.playURLList = playURLList;
    }

}
