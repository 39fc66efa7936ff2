package com.belnelia.tvliveremote.pages.launcher.intf;

/**
 * Asked to scroll the library grid to a position.
 */
public interface LibraryScrollListener {
    void onScrollTo(int position);
}
