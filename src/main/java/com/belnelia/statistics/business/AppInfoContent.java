package com.belnelia.statistics.business;

import java.io.Serializable;

/**
 * Content of an app event (download, the box's own app start, the installed apps).
 */
public class AppInfoContent implements Serializable {
    private String userTag;
    private String appName;
    private String packageName;
    private String downloadUrl;

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
