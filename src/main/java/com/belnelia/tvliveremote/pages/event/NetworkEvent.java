package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when the TV's network address changed; the pages reload what shows it.
 */
public class NetworkEvent {
    public final String msg;

    public NetworkEvent(String msg) {
        this.msg = msg;
    }
}
