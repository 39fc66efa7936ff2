/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): the stream a download is read from.
 */
package com.dalsaria.euthenia.util.image.core;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ReadStream extends FilterInputStream {

    public ReadStream(InputStream in) {
        super(in);
    }
}
