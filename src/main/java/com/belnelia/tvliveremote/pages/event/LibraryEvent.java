package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when a video was added to (type 0) or deleted from (type 1) the own library.
 */
public class LibraryEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
