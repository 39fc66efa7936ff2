/*
 * Holds the ret status string of a delete call, read through a single getter with no setter.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;

/**
 * 删除片库影片的结果，ret 为 "0" 表示成功
 */
public class DeletePrivateLibrayResponse extends BaseResponse {
    private String ret;

    public String getRet() {
        return ret;
    }
}
