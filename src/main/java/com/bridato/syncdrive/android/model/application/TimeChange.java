package com.bridato.syncdrive.android.model.application;

import android.os.SystemClock;

import com.minonia.util.Log;

import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the wall-clock time at boot and the time zone, so that a change of the clock or zone
 * (TimeChangeReceiver) can be told apart from time passing.
 */
@Singleton
public class TimeChange {

    private static final String TAG = "TimeChange";
    private final Log log;
    private long bootTime;
    private String timeZone;

    @Inject
    public TimeChange(Log log) {
        this.log = log;
    }

    public synchronized void initialize() {
        bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        timeZone = TimeZone.getDefault().getID();
    }

    /** The clock moved by this many milliseconds since the last call (or initialize). */
    public synchronized long onTimeChanged() {
        long previous = bootTime;
        String previousZone = timeZone;
        initialize();
        long shift = bootTime - previous;
        log.debug(TAG, "time changed by %d ms, zone %s -> %s", shift, previousZone, timeZone);
        return shift;
    }
}
