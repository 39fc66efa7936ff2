package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

/**
 * One device's library (FUC library_queryUser): its device id, its user's name and films.
 */
public class UserLibraryInfo {
    private String deviceId;
    private String name;
    private List<LibraryVideoInfo> data;

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public List<LibraryVideoInfo> getData() {
        return data;
    }

    public void setData(List<LibraryVideoInfo> data) {
        this.data = data;
    }
}
