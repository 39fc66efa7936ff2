package com.belnelia.nmagent.util;

public class SKTextUtil {

    /**
     * Whether the text is null or empty.
     */
    public static boolean isNull(String text) {
        return text == null || text.length() == 0;
    }
}
