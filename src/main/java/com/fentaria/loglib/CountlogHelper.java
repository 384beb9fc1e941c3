/*
 * Process-wide holder for the ICountlog given to init; volatile, so every thread's get() sees the
 * latest one.
 */
package com.fentaria.loglib;

/**
 * Holds the statistics backend set at start-up; {@link #get()} is null until then.
 */
public class CountlogHelper {

    private static volatile ICountlog sCountlog;

    public static void init(ICountlog countlog) {
        sCountlog = countlog;
    }

    public static ICountlog get() {
        return sCountlog;
    }
}
