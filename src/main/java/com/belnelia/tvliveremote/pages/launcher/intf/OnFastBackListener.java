package com.belnelia.tvliveremote.pages.launcher.intf;

/**
 * A page that scrolls back to its top when the host asks.
 */
public interface OnFastBackListener {
    void onFastBack();
}
