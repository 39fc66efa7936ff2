package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when the update dialog shows; the device page stops its update spinner.
 */
public class UpdateEvent {
    public final String msg;

    public UpdateEvent(String msg) {
        this.msg = msg;
    }
}
