package com.belnelia.statistics;

/**
 * Switches of the statistics engine.
 */
public class StatisticsConfig {
    /** Whether CrashHandler records uncaught exceptions as events. */
    public static boolean CATCHE_EXCEPTION = false;
}
