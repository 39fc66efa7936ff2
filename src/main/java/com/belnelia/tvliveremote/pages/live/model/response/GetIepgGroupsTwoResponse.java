/*
 * Parsed from the JSON of the channel-type request sent with groupType "two". It carries a group
 * version string and the list of VideoTypeTwo groups.
 */
package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;

import java.util.List;

public class GetIepgGroupsTwoResponse extends BaseResponse {
    /**
     * Whatever version string the server returns; nothing shown here compares it.
     */
    private String groupVersion;
    private List<VideoTypeTwo> videoTypeList;

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public List<VideoTypeTwo> getVideoTypeList() {
        return videoTypeList;
    }

    public void setVideoTypeList(List<VideoTypeTwo> videoTypeList) {
        this.videoTypeList = videoTypeList;
    }

}
