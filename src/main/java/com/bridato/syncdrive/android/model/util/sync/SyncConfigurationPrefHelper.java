package com.bridato.syncdrive.android.model.util.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.model.util.AlarmReceiver;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The backup settings kept in the settings provider: the data class switches ("photos.sync", ...),
 * "is.wifi.on", "sync.enabled", "sync.on.hold" and the backup interval. It schedules the backup
 * alarm (AlarmReceiver) from the interval and tells its listeners which switches changed.
 */
@Singleton
public class SyncConfigurationPrefHelper {

    /** Told the names of the data class switches that changed. */
    public interface SyncConfigurationListener {
        boolean onSyncConfigurationChanged(List<String> sync);
    }

    static final String TAG = "SyncConfigurationPrefHelper";
    public static final String SYNC_ENABLED = "sync.enabled";
    public static final String SYNC_ON_HOLD = "sync.on.hold";
    public static final String SYNC_INTERVAL = "sync.interval.seconds";
    /** The interval when none is set: a day. */
    public static final int DEFAULT_INTERVAL_SECONDS = 86400;

    private final Context context;
    private final Log log;
    private final List<SyncConfigurationListener> listeners = new CopyOnWriteArrayList<SyncConfigurationListener>();
    private final Map<String, String> lastSwitches = new HashMap<String, String>();
    private ContentObserver observer;

    @Inject
    public SyncConfigurationPrefHelper(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    private boolean isOn(String name) {
        Integer value = SettingsTable.getIntSetting(resolver(), name);
        return value != null && value == 1;
    }

    /** A yes/no setting, e.g. "is.wifi.on" or "contacts.sync". */
    public boolean isEnabled(String name) {
        return isOn(name);
    }

    /** Whether a data class is backed up, e.g. "photos.sync". */
    public boolean isSyncEnabled(String dataClass) {
        return isOn(dataClass);
    }

    /** Whether backups run at all: on unless switched off or put on hold. */
    public boolean isSyncEnabled() {
        Integer enabled = SettingsTable.getIntSetting(resolver(), SYNC_ENABLED);
        return (enabled == null || enabled == 1) && !isOn(SYNC_ON_HOLD);
    }

    public void setSyncEnabled(boolean enabled) {
        ContentProviderUtils.createOrUpdateSetting(resolver(), SYNC_ENABLED, enabled ? 1 : 0);
        initialize();
    }

    public void setSyncOnHold(boolean onHold) {
        ContentProviderUtils.createOrUpdateSetting(resolver(), SYNC_ON_HOLD, onHold ? 1 : 0);
        initialize();
    }

    /** The backup interval in seconds; a negative value is a weekly-style day count kept as set. */
    public int getSyncInterval() {
        Integer interval = SettingsTable.getIntSetting(resolver(), SYNC_INTERVAL);
        return interval == null || interval == 0 ? DEFAULT_INTERVAL_SECONDS : interval;
    }

    /**
     * Sets the backup alarm again from the settings (after a boot, a settings change or a login):
     * it repeats every interval while backups are enabled, and is cancelled otherwise.
     */
    public void initialize() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pending);
        if (isSyncEnabled()) {
            int interval = getSyncInterval();
            long intervalMillis = Math.abs((long) interval) * (interval < 0 ? DEFAULT_INTERVAL_SECONDS * 1000L : 1000L);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pending);
            log.d(TAG, "backup alarm every %d ms", intervalMillis);
        } else {
            log.d(TAG, "backup alarm cancelled");
        }
    }

    public void registerSyncConfigurationListener(SyncConfigurationListener listener) {
        listeners.add(listener);
        startObserving();
    }

    public void unregisterSyncConfigurationListener(SyncConfigurationListener listener) {
        listeners.remove(listener);
    }

    /** Stops observing the settings. */
    public synchronized void release() {
        if (observer != null) {
            resolver().unregisterContentObserver(observer);
            observer = null;
        }
        listeners.clear();
    }

    private synchronized void startObserving() {
        if (observer != null) {
            return;
        }
        readSwitches();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        observer = new ContentObserver(new Handler(looper)) {
            @Override
            public void onChange(boolean selfChange) {
                List<String> changed = readSwitches();
                if (!changed.isEmpty()) {
                    for (SyncConfigurationListener listener : listeners) {
                        listener.onSyncConfigurationChanged(changed);
                    }
                }
            }
        };
        resolver().registerContentObserver(SettingsTable.CONTENT_URI, true, observer);
    }

    /** Reads the data class switches and returns the names whose value differs from the last read. */
    synchronized List<String> readSwitches() {
        List<String> changed = new ArrayList<String>();
        Cursor cursor = SettingsTable.getSettingsDataClassesCursor(resolver(), false);
        if (cursor == null) {
            return changed;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(SettingsTable.NAME));
                String value = cursor.getString(cursor.getColumnIndex(SettingsTable.VALUE));
                String old = lastSwitches.put(name, value);
                if (old != null && !old.equals(value)) {
                    changed.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        return changed;
    }
}
