package com.belnelia.tvliveremote.pages.portal.model;

import java.io.Serializable;

/**
 * An app that can play a resource: its name, package and download address.
 */
public class AssetSrcInfo implements Serializable {
    private String name;
    private String pkgName;
    private String androidDownloadUrl;

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }
}
