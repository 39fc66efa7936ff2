/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): stream helpers.
 */
package com.dalsaria.euthenia.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes each non-null stream, ignoring errors.
     */
    public static void closeSilently(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
