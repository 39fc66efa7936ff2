/*
 * Pairs one page of nearby users' libraries with the Pager that describes that page; both fields
 * are only read through getters and stay null until filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Pager;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;

import java.util.List;

/**
 * 一页附近用户的片库
 */
public class GetNearbyLibrayResponse extends BaseResponse {
    private List<UserLibraryInfo> result;
    private Pager pager;

    public List<UserLibraryInfo> getResult() {
        return result;
    }

    public Pager getPager() {
        return pager;
    }
}
