/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): loads the raw bytes of a resource.
 */
package com.dalsaria.euthenia.util.fetch;

import com.dalsaria.euthenia.util.image.core.LoadRequest;

public interface ByteFetcher {

    /**
     * The bytes at url, or null when they cannot be read. A listener marks a time-critical load
     * and hears when it is slow.
     */
    byte[] loadBytes(String url, LoadRequest.SlowListener listener);
}
