package com.belnelia.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SKDateUtil {

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 if it cannot be read.
     */
    public static long dealTimeToMillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
