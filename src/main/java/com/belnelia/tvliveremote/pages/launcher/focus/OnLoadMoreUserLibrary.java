/*
 * Callback with one no-argument method, signalling that more user-library items should load.
 */
package com.belnelia.tvliveremote.pages.launcher.focus;

public interface OnLoadMoreUserLibrary {
    void onLoadMoreUserLibrary();
}
