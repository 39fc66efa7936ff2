/*
 * Plain holder for one app in the download queue, with its display name, package name, download
 * URL and icon URL, each null until its setter is called; the icon URL has a setter but no getter
 * here.
 */
package com.belnelia.tvliveremote.bean;

/**
 * An app in AppManager's download queue.
 */
public class DownloadInfo {

    private String appName;
    private String packageName;
    private String url;
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
