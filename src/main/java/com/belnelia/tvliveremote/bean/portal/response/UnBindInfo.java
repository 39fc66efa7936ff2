package com.belnelia.tvliveremote.bean.portal.response;

/**
 * The pairing server's answer to unBindDevice; ret "0" means unbound, retInfo says why not.
 */
public class UnBindInfo {
    private String ret;
    private String retInfo;

    public String getRet() {
        return ret;
    }

    public String getRetInfo() {
        return retInfo;
    }
}
