/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): an image load request; only its
 * slow-load listener is used.
 */
package com.dalsaria.euthenia.util.image.core;

public final class LoadRequest {

    private LoadRequest() {
    }

    /**
     * Told when a load takes too long or fails.
     */
    public interface SlowListener {
        void onSlow();
    }
}
