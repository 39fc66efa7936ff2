package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

/**
 * The body of library_add: the box's device id and the videos to add to its library.
 */
public class DevidUserLibrary {
    private String deviceId;
    private List<LibraryVideoInfo> data;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setData(List<LibraryVideoInfo> data) {
        this.data = data;
    }
}
