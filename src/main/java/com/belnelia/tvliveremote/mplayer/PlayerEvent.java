package com.belnelia.tvliveremote.mplayer;

/**
 * An event of a VideoPlayer: 2000 started, 2001 complete, 2002 error, 2003 buffering start, 2004
 * buffering end, 2005 no answer after an error; other player info codes pass through as they are,
 * with the info's extra as the reason.
 */
public class PlayerEvent {

    private int type;
    private int reason;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
