package com.belnelia.tvliveremote.pages.launcher.intf;

/**
 * Asked to show the QR code for filling an empty library.
 */
public interface LibraryQrCodeListener {
    void popQrCode();
}
