package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;

/**
 * One play address of a channel (iEPG getLivePlayURL, playURLList[]).
 */
public class PlayUrlInfo implements Serializable {
    private String playURL; //播放地址

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }
}
