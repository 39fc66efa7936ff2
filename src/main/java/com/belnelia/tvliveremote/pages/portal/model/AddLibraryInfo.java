package com.belnelia.tvliveremote.pages.portal.model;

/**
 * The FUC server's answer to library_add; ret "0" means added.
 */
public class AddLibraryInfo {
    private String ret;

    public String getRet() {
        return ret;
    }
}
