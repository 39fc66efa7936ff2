package com.belnelia.alibridge.callback;

/**
 * Told when the link to the Ali bridge service comes up or goes down.
 */
public interface ConnectListener {

    void onConnect(boolean isConnected, String msg);
}
