package com.belnelia.tvliveremote.mplayer;

import android.os.HandlerThread;

import java.lang.reflect.Field;

/**
 * Test support: the player singletons outlive a test's Robolectric application, so each test
 * starts with a new PlayerManager (and a live "play" thread).
 */
public final class Players {

    private Players() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field manager = PlayerManager.class.getDeclaredField("mPlayerManager");
        manager.setAccessible(true);
        manager.set(null, null);
        Field thread = PlayerManager.class.getDeclaredField("mThreadHandler");
        thread.setAccessible(true);
        if (!((HandlerThread) thread.get(null)).isAlive()) {
            HandlerThread play = new HandlerThread("play");
            play.start();
            thread.set(null, play);
        }
    }
}
