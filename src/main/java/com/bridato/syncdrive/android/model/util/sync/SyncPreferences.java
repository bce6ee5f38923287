package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The backup's persisted state. "backup_status" is 0 none, 1 in progress, 2 finished, 3 aborted;
 * "contacts_backup_status" is 1 while the contacts part of a backup runs. A lock keeps a second
 * backup from starting while the contacts sync runs; the Wi-Fi wait keeps its start flags.
 */
@Singleton
public class SyncPreferences {

    public static final String BACKUP_STATUS = "backup_status";
    public static final String CONTACTS_BACKUP_STATUS = "contacts_backup_status";
    public static final String BACKUP_LOCKED = "backup_locked";
    public static final String SYNC_SERVICE_STARTED = "sync_service_started";
    public static final String SYNC_SUSPENDED = "sync_suspended";
    public static final String WAITING_FOR_WIFI = "waiting_for_wifi";
    public static final String WIFI_WAIT_REASON = "wifi_wait_reason";
    public static final int STATUS_NONE = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ABORTED = 3;

    private final PreferencesEndPoint preferences;

    @Inject
    public SyncPreferences(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    /** A backup begins: its contacts part counts as running until the contacts sync reports. */
    public synchronized void prepareBackup() {
        preferences.putInt(CONTACTS_BACKUP_STATUS, STATUS_IN_PROGRESS);
    }

    public synchronized void lockBackup() {
        preferences.putBoolean(BACKUP_LOCKED, true);
    }

    public synchronized void unlockBackup() {
        preferences.putBoolean(BACKUP_LOCKED, false);
    }

    /** The media backup runs. The lock is left out: the menu takes it just before it starts a backup. */
    public synchronized boolean isBackupInProgress() {
        return preferences.getInt(BACKUP_STATUS) == STATUS_IN_PROGRESS;
    }

    public synchronized void markSyncServiceStarted() {
        preferences.putBoolean(SYNC_SERVICE_STARTED, true);
    }

    public synchronized void markBackupStarted() {
        preferences.putInt(BACKUP_STATUS, STATUS_IN_PROGRESS);
    }

    public synchronized void markBackupFinished() {
        preferences.putInt(BACKUP_STATUS, STATUS_FINISHED);
        preferences.putBoolean(BACKUP_LOCKED, false);
        preferences.putBoolean(SYNC_SERVICE_STARTED, false);
    }

    public synchronized void markBackupAborted() {
        preferences.putInt(BACKUP_STATUS, STATUS_ABORTED);
        preferences.putBoolean(BACKUP_LOCKED, false);
        preferences.putBoolean(SYNC_SERVICE_STARTED, false);
    }

    public synchronized void suspendSync() {
        preferences.putBoolean(SYNC_SUSPENDED, true);
    }

    public synchronized void resumeSync() {
        preferences.putBoolean(SYNC_SUSPENDED, false);
    }

    public synchronized boolean isSyncSuspended() {
        return preferences.getBoolean(SYNC_SUSPENDED);
    }

    /** Forgets every backup state, as after a reset of the app. */
    public synchronized void resetSyncState() {
        preferences.remove(BACKUP_STATUS);
        preferences.remove(CONTACTS_BACKUP_STATUS);
        preferences.remove(BACKUP_LOCKED);
        preferences.remove(SYNC_SERVICE_STARTED);
        preferences.remove(SYNC_SUSPENDED);
        preferences.remove(WAITING_FOR_WIFI);
        preferences.remove(WIFI_WAIT_REASON);
    }

    public synchronized boolean isWaitingForWifi() {
        return preferences.getBoolean(WAITING_FOR_WIFI);
    }

    public synchronized void setWaitingForWifi(boolean waiting) {
        preferences.putBoolean(WAITING_FOR_WIFI, waiting);
    }

    /** The flags of the backup that waits for Wi-Fi. */
    public synchronized int getWifiWaitReason() {
        return preferences.getInt(WIFI_WAIT_REASON);
    }

    public synchronized void setWifiWaitReason(int flags) {
        preferences.putInt(WIFI_WAIT_REASON, flags);
    }
}
