package com.belnelia.tvliveremote.pages.event;

/**
 * Posted by the player screen that a DLNA push opens, so the other one closes.
 */
public class DlnaEvent {

    public enum DlnaType {
        TYPE_VIDEO, TYPE_IMAGE
    }

    public final DlnaType type;

    public DlnaEvent(DlnaType type) {
        this.type = type;
    }
}
