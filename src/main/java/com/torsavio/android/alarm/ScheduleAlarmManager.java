/*
 * Abstract AlarmManager base that holds delay and interval timings, a listener list and lists of
 * alarm events keyed by string; subclasses supply reset, start and stop.
 */
package com.torsavio.android.alarm;

import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;

import java.util.Hashtable;
import java.util.Vector;

public abstract class ScheduleAlarmManager implements AlarmManager {
    private long delay;
    private long interval;
    private long maxDelay;
    private long minDelay;
    private Vector<AlarmListener> listeners;
    private Hashtable<String, Vector<AlarmEvent>> alarms;
    private SettingsStorage settingsStorage;

    /**
     * Chains through both private constructors, so settingsStorage ends up null.
     */
    public ScheduleAlarmManager() {
        this(null);
    }

    private ScheduleAlarmManager(SettingsStorage storage) {
        this(null, 300000L, 25200000L, 1800000L, 23400000L);
    }

    private ScheduleAlarmManager(SettingsStorage storage, long delay, long interval, long firstOffset, long secondOffset) {
        this.delay = 300000;
        this.interval = 25200000;
        // The default offsets 1800000 and 23400000 give maxDelay 23400000 and minDelay 1800000,
        // with any signs dropped.
        this.maxDelay = Math.max(Math.abs(firstOffset), Math.abs(secondOffset));
        this.minDelay = Math.min(Math.abs(firstOffset), Math.abs(secondOffset));
        this.listeners = new Vector();
        this.alarms = new Hashtable();
        this.settingsStorage = storage;
    }
}
