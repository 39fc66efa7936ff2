package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when focus leaves the episode rows: type 0 up from the first row, 1 down from the last.
 */
public class DetailSeqNumFocusEvent {

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
