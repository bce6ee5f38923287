package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * A vCalendar 1.0 repeat rule: frequency (D daily, W weekly, MP/MD monthly by position or day, YM/YD
 * yearly by month or day) with its interval, the modifiers (days, positions), and an end given as
 * a number of occurrences (0: forever) or an end date.
 */
public class RecurrencePattern {
    private final String frequency;
    private final int interval;
    private final Vector<String> modifiers;
    private final int occurrences;
    private final String endDate;

    public RecurrencePattern(String frequency, int interval, Vector<String> modifiers, int occurrences,
            String endDate) {
        this.frequency = frequency;
        this.interval = interval;
        this.modifiers = modifiers;
        this.occurrences = occurrences;
        this.endDate = endDate;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getInterval() {
        return interval;
    }

    public Vector<String> getModifiers() {
        return modifiers;
    }

    public int getOccurrences() {
        return occurrences;
    }

    /** The end date as written (yyyyMMdd'T'HHmmss, Z for UTC), or null when a count ends it. */
    public String getEndDate() {
        return endDate;
    }
}
