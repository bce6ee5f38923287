package com.minonia.mct.utils;

/**
 * Throttles repeated work: isDue answers true at most once per interval, the first time at once.
 */
public class IntervalTrip {
    private final long intervalMillis;
    private long last;
    private boolean started;

    public IntervalTrip(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public final synchronized boolean isDue() {
        long now = System.currentTimeMillis();
        if (started && now - last < intervalMillis) {
            return false;
        }
        started = true;
        last = now;
        return true;
    }
}
