package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;

import java.util.List;

/**
 * The app server's answer to getAssetSrcInfo: the apps that play a resource.
 */
public class AssetSrcInfoJson {
    private List<AssetSrcInfo> sources;

    public List<AssetSrcInfo> getSources() {
        return sources;
    }
}
