package com.belnelia.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compares the present moment with times written in a given format (a date, or a time of day).
 */
public class DateUtil {

    private static long now(SimpleDateFormat format) throws ParseException {
        return format.parse(format.format(new Date())).getTime();
    }

    /**
     * Whether the present moment, read in the format, lies in [start, end].
     */
    public static boolean isBelong(String pattern, String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            long now = now(format);
            return now >= format.parse(start).getTime() && now <= format.parse(end).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Milliseconds from the present moment, read in the format, to the end; 0 if it cannot be read.
     */
    public static long getDuration(String pattern, String end) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(end).getTime() - now(format);
        } catch (ParseException e) {
            return 0;
        }
    }
}
