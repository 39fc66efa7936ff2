/*
 * Pairs one page of a device's library videos with the Pager for that page; the getters return the
 * fields themselves, each null until filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Pager;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

import java.util.List;

/**
 * 一页设备片库的影片
 */
public class GetPrivateLibrayResponse extends BaseResponse {
    private List<LibraryVideoInfo> result;
    private Pager pager;

    public List<LibraryVideoInfo> getResult() {
        return result;
    }

    public Pager getPager() {
        return pager;
    }
}
