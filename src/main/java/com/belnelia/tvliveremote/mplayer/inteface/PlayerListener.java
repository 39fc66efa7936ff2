package com.belnelia.tvliveremote.mplayer.inteface;

import com.belnelia.tvliveremote.mplayer.PlayerEvent;

/**
 * Receives a VideoPlayer's events and the size of its picture.
 */
public interface PlayerListener {

    void onPlayEvent(PlayerEvent event);

    void onVideoSizeChange(int width, int height);
}
