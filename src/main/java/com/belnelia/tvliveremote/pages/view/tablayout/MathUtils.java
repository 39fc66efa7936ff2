/*
 * Clamps a value into the inclusive range low to high, for int and float; for example,
 * constrain(15, 0, 10) returns 10.
 */
package com.belnelia.tvliveremote.pages.view.tablayout;

public class MathUtils {
    static int constrain(int amount, int low, int high) {
        return amount < low ? low : (amount > high ? high : amount);
    }

    static float constrain(float amount, float low, float high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
