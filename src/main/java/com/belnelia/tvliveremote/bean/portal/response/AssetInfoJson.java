package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;

/**
 * The DEPG server's answer to getAssetInfo.
 */
public class AssetInfoJson {
    private AssetInfo assetInfo;

    public AssetInfo getAssetInfo() {
        return assetInfo;
    }
}
