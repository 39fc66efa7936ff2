/*
 * Holds the ret status beside the list of PlayUrlInfo play addresses; both fields are read-only
 * here and stay null until filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;

import java.util.List;

/**
 * getLivePlayURL 的结果，ret 为 "0" 表示成功
 */
public class GetPlayUrlResponse extends BaseResponse {
    private String ret;
    private List<PlayUrlInfo> playURLList;

    public String getRet() {
        return ret;
    }

    public List<PlayUrlInfo> getPlayURLList() {
        return playURLList;
    }
}
