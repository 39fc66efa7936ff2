package com.belnelia.nmagent.util;

/**
 * Small helpers of the agent.
 */
public class CommUtil {

    /** Sleeps the calling thread; an interrupt ends the wait early. */
    public static void waitFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
