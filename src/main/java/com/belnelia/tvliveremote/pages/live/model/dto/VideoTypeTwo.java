package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A channel group of the two-level group tree (getChannelTypes, groupType "two"); the top level
 * holds its groups in childs.
 */
public class VideoTypeTwo implements Serializable {
    private String videoTypeId;     //分组ID
    private String videoTypeName;   //分组名称
    private String areaCode;        //区域码
    private List<VideoTypeTwo> childs;

    public String getVideoTypeId() {
        return videoTypeId;
    }

    public void setVideoTypeId(String videoTypeId) {
        this.videoTypeId = videoTypeId;
    }

    public String getVideoTypeName() {
        return videoTypeName;
    }

    public void setVideoTypeName(String videoTypeName) {
        this.videoTypeName = videoTypeName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public List<VideoTypeTwo> getChilds() {
        return childs;
    }
}
