package com.belnelia.alibridge.callback;

/**
 * Told whether the box was registered with the Ali bridge.
 */
public interface RegisterListener {

    void result(boolean isok);
}
