/*
 * Parsed form of a versions reply: a single list of VersionInfo entries read from its result
 * field.
 */
package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.VersionInfo;

import java.util.List;

/**
 * iEPG版本信息
 */
public class GetIepgVersionsResponse extends BaseResponse {
    private List<VersionInfo> result;

    public List<VersionInfo> getResult() {
        return result;
    }

    public void setResult(List<VersionInfo> result) {
        this.result = result;
    }
}
