package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when a phone has connected to the TV; the pages reload the bound devices.
 */
public class ConnectedEvent {
    public final String msg;

    public ConnectedEvent(String msg) {
        this.msg = msg;
    }
}
