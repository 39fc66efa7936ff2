package com.belnelia.tvliveremote.bean.player.response;

/**
 * A short-URL server's answer: ret "0" and the long address in result.
 */
public class LongUrlInfo {
    private String ret;
    private String result;

    public String getRet() {
        return ret;
    }

    public String getResult() {
        return result;
    }
}
