/*
 * Records wall-clock start and end times; calling stop() before start(), or twice in a row, throws
 * IllegalStateException.
 */
package com.fentaria.loglib.statistics;

/**
 * Measures the time between start() and stop(), in epoch milliseconds.
 */
public class StopWatch {

    private long startTime;
    private long endTime;
    private boolean running;

    public void start() {
        startTime = System.currentTimeMillis();
        // Clearing the end time on restart means getEndTime() reads 0 until the next stop().
        endTime = 0;
        running = true;
    }

    public void stop() {
        if (!running) {
            throw new IllegalStateException("StopWatch is not running");
        }
        endTime = System.currentTimeMillis();
        running = false;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Up to now while running. */
    public long getTotalTimeMillis() {
        // Based on wall-clock time, so a clock change between start and stop shifts the result.
        return (running ? System.currentTimeMillis() : endTime) - startTime;
    }

    public boolean isRunning() {
        return running;
    }
}
