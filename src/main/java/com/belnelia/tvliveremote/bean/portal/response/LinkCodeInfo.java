package com.belnelia.tvliveremote.bean.portal.response;

/**
 * The pairing server's link code for this box and how many seconds it stays valid.
 */
public class LinkCodeInfo {
    private String verifyCode;
    private int exptime;

    public String getVerifyCode() {
        return verifyCode;
    }

    public int getExptime() {
        return exptime;
    }
}
