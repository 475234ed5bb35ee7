/*
 * Returns true only when at least 500 ms, or minIntervalMs if positive, has passed since the
 * previous call.
 */
package com.valnorix.higirl.utils;

public class ClickThrottle {
    private static int minIntervalMs = 0;
    private static long lastCallTime = 0;
    public static boolean isIntervalElapsed() {
        boolean isElapsed = false;
        long now = System.currentTimeMillis();
        int interval = minIntervalMs > 0 ? minIntervalMs : 500;
        isElapsed = now - lastCallTime >= interval;
        // Every call resets the clock, even one that returns false, so calls 300 ms apart keep
        // returning false.
        lastCallTime = now;
        return isElapsed;
    }
}
