package com.belnelia.tvliveremote.pages.portal.model;

/**
 * One asset's details from the DEPG server (getAssetInfo). The screens only hand it on; none of
 * its fields is read yet.
 */
public class AssetInfo {
}
