package com.belnelia.tvliveremote.mplayer.inteface;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A player of a URL (AndroidPlayer, IJKPlayer) as PlayerManager drives it. Times are in ms.
 */
public interface VideoPlayer {

    void play(String url);

    void pause();

    void resume();

    void stop();

    void release();

    void seek(int ms);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void addListener(PlayerListener listener);

    /** Download speed in bytes per second. */
    long getCurSpeed();

    /** Bit rate of the stream in bits per second. */
    long getBitRate();
}
