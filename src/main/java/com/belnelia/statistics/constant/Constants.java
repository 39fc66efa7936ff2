/*
 * Shared constants: caps on stored and reported events, key names for stored settings, default
 * values for the interval, duration, number and update-time extras, and millisecond time spans.
 */
package com.belnelia.statistics.constant;

public class Constants {
    /**
     * EventProvider trims its store once it holds more than this many events.
     */
    public static final int         MAX_EVENT_COUNT      = 500;
    public static final int         MAX_REPORT_COUNT     = 50;

    public static final String IDC_URL                   = "IDC_URL";
    public static final String DALSARIA_AD_OFF            = "dalsariaAdOff";
    public static final String DALSARIA_AD_PARAMS         = "dalsariaAdParams";
    public static final String COLLECTION_STRATEGY       = "collectionStrategy";

    /**
     * Each EXTRA_ key below is paired with an EXTRA_..._DEFAULT value further down.
     */
    public static final String EXTRA_INTERVAL            = "interval";
    public static final String EXTRA_DURATION            = "duration";
    public static final String EXTRA_NUMBER              = "number";
    public static final String EXTRA_UPDATE_TIME         = "updateTime";

    public static final int EXTRA_INTERVAL_DEFAULT       = 1;
    public static final int EXTRA_DURATION_DEFAULT       = 5;
    public static final int EXTRA_NUMBER_DEFAULT         = 50;
    public static final int EXTRA_UPDATE_TIME_DEFAULT    = 5;

    public static final String FOR_TEST                  = " -------- FOR TEST -------- ";

    /**
     * Milliseconds; ONE_DAY is 86,400,000, which still fits in an int.
     */
    public static final int        ONE_SECOND            = 1000;
    public static final int        ONE_MINUTE            = 60 * ONE_SECOND;
    public static final int        ONE_HOUR              = 60 * ONE_MINUTE;
    public static final int        ONE_DAY               = 24 * ONE_HOUR;
}
