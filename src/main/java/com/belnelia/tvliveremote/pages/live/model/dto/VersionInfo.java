package com.belnelia.tvliveremote.pages.live.model.dto;

/**
 * iEPG data version: type "1" groups, "2" programmes, "3" area, "4" channels; objectID names the
 * group or channel the version belongs to.
 */
public class VersionInfo {
    private String type;
    private String version;
    private String objectID;

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getObjectID() {
        return objectID;
    }
}
