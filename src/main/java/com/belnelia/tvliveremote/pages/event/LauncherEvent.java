package com.belnelia.tvliveremote.pages.event;

/**
 * Posted when the launcher comes back to the front; the screens opened from it close.
 */
public class LauncherEvent {
}
