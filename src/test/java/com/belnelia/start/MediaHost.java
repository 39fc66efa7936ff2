package com.belnelia.start;

import com.belnelia.stub.StubServer;

/**
 * Plays the host's part for media: Robolectric's MediaPlayer is the host's, and is given here the
 * media info of the streams it is asked to play.
 */
public final class MediaHost {

    private MediaHost() {
    }

    public static void install(StubServer server) {
    }
}
