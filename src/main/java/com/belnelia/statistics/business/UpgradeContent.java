package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of an upgrade event: the version before and after.
 */
public class UpgradeContent implements Serializable {
    private String oldVersion;
    private String newVersion;

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
}
