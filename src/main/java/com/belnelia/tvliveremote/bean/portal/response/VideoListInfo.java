package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;

import java.util.List;

/**
 * The iEPG server's answer to getVideoList; the gallery also caches it in a file.
 */
public class VideoListInfo {
    private List<VideoInfo> resultObject;

    public List<VideoInfo> getResultObject() {
        return resultObject;
    }

    public void setResultObject(List<VideoInfo> resultObject) {
        this.resultObject = resultObject;
    }
}
