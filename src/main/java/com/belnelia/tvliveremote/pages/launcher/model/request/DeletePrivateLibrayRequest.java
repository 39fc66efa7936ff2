/*
 * Request parameters for removing one film from a device's library. The caller sets the two ids,
 * and getParamsMap adds the terminalType field that BaseRequest supplies.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 从设备的片库中删除一部影片
 */
public class DeletePrivateLibrayRequest extends BaseRequest {
    /** 设备id */
    private String deviceId;
    /** 影片id */
    private String movieId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    @Override
    public Map<String, String> getParamsMap() {
        // Keys come out sorted (deviceId, movieId, terminalType) whatever order they are put in.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("movieId", movieId);
        params.put("terminalType", terminalType);
        return params;
    }
}
