/*
 * Coordinates starting and stopping backups. startBackup first runs an update check, and its
 * callback calls startBackupWithOptions. That method decodes the flag bits and either goes
 * straight to startSyncService (manual start) or runs a SyncUtilsTask whose Boolean result decides
 * whether startSyncService is called. startSyncService checks connectivity and the Wi-Fi-only
 * setting, and may hand the flags to WaitForWifiService instead of starting SyncService. Contacts
 * backup runs beside this through SyncContactsTask, while the in-progress, locked and
 * waiting-for-Wi-Fi states live in SyncPreferences. A lock with two flags makes the initial backup
 * (flag 8) start only after the content check has finished, whichever of the two calls arrives
 * first.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Dataclasses;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.SyncManagerClientHelper;
import com.bridato.syncdrive.android.model.nab.Util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.Util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.Util.SyncContactsTask;
import com.bridato.syncdrive.android.model.nab.Util.UpdateCheckUtilsTask;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SyncUtils implements Constants {
    @Inject
    SyncListener mSynclistener;
    final SyncPreferences syncPreferences;
    /**
     * When true, contacts sync start and finish callbacks skip the syncListener notifications.
     * setBackupSilent(true) sets it from the scheduled content observer. It is cleared when an
     * initial or unconfirmed manual backup is prepared, and after a contacts sync finishes with
     * status 1.
     */
    public boolean silentBackup;
    final Log log;
    final PreferencesEndPoint preferencesEndPoint;

    private final Context context;
    private final SyncListener syncListener;
    private final SyncUtilsTaskFactory taskFactory;
    private final WifiStatusProvider wifiStatusProvider;
    private final ApiConfigManager apiConfigManager;
    private final Storage storage;
    private final DataStorage dataStorage;
    private final Provider<SyncConfigurationPrefHelper> syncConfigPrefHelperProvider;
    private final Provider<UploadQueue> uploadQueueProvider;
    private final SyncState syncState;

    /**
     * Replaced on every startUpdateCheck call; holds only the most recent update-check task.
     */
    public UpdateCheckUtilsTask updateCheckTask;
    /**
     * Created fresh by startUpdateCheck or lazily by startContactsSync. stopBackup cancels the
     * ongoing contacts operation through it, but only if it is non-null.
     */
    private SyncManagerClientHelper syncManagerHelper;
    /**
     * Latest configuration/sync-check task; stopBackup cancels it and sets it to null.
     */
    private SyncUtilsTask syncTask;
    private SyncContactsTask contactsSyncTask;

    private final NabUtil nabUtil;
    private final PreferenceManager preferenceManager;

    /**
     * Tolerates a null lock and acquires only when the lock is not already held, so repeated calls
     * do not stack acquisitions. TAG is used only as the log tag.
     */
    public final void acquireWakeLock(PowerManager.WakeLock wakeLock, String TAG) {
        log.debug(TAG, "acquireWakeLock #wlfs");
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                log.debug(TAG, "acquireWakeLock: acquiring wakeLock #wlfs");
                wakeLock.acquire();
            } else {
                log.debug(TAG, "acquireWakeLock: wakeLock is already held. #wlfs");
            }
        } else {
            log.debug(TAG, "acquireWakeLock: wakeLock is null! #wlfs");
        }
    }

    /**
     * Release the WakeLock if held.
     */
    public final void releaseWakeLock(PowerManager.WakeLock wakeLock, String TAG) {
        // Calling release() only when isHeld() is true avoids the RuntimeException that a
        // reference-counted WakeLock throws when released while not held.
        log.debug(TAG, "releaseWakeLock #wlfs");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                log.debug(TAG, "releaseWakeLock: releasing wakeLock #wlfs");
                wakeLock.release();
            } else {
                log.debug(TAG, "releaseWakeLock: wakeLock is not held. #wlfs");
            }
        } else {
            log.debug(TAG, "releaseWakeLock: wakeLock is null! #wlfs");
        }
    }

    /**
     * Guards the hand-off between the content check and the initial backup:
     * the initial backup starts only once the content check has finished.
     */
    private Object contentCheckLock = new Object();
    /**
     * Set to true once by startInitialBackupIfWaitingForContentCheck and never reset here. After
     * that, every startInitialBackupIfContentCheckFinished call starts the backup immediately.
     */
    private volatile boolean contentCheckFinished = false;
    /**
     * True when the initial backup was requested before the content check finished, so the check's
     * completion must start it.
     */
    private volatile boolean waitingForContentCheck = false;

    @Inject
    public SyncUtils(Context context, SyncListener syncListener, SyncUtilsTaskFactory taskFactory,
            Log log, WifiStatusProvider wifiStatusProvider,
            ApiConfigManager apiConfigManager, Storage storage, DataStorage dataStorage, SyncPreferences syncPreferences,
            Provider<SyncConfigurationPrefHelper> syncConfigPrefHelperProvider,
            Provider<UploadQueue> uploadQueueProvider, SyncState syncState, NabUtil nabUtil,
            AsyncTaskHandler asyncTaskHandler, PreferenceManager preferenceManager, PreferencesEndPoint preferencesEndPoint) {
        this.context = context;
        this.syncListener = syncListener;
        this.taskFactory = taskFactory;
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
        this.apiConfigManager = apiConfigManager;
        this.storage = storage;
        this.dataStorage = dataStorage;
        this.syncPreferences = syncPreferences;
        this.syncConfigPrefHelperProvider = syncConfigPrefHelperProvider;
        this.uploadQueueProvider = uploadQueueProvider;
        this.syncState = syncState;
        this.nabUtil = nabUtil;
        this.preferenceManager = preferenceManager;
        this.preferencesEndPoint = preferencesEndPoint;
    }

    private void startSyncService(Context context, int flags) {
        boolean isDataConnected = wifiStatusProvider.isConnected();

        /*
         * Evaluate flags
         */
        boolean isManualStart = (flags & 1) > 0;
        // Bit 2 marks that the user already accepted a mobile-data backup, so the Wi-Fi-only check
        // and the preparation step are skipped. For example, flags 1 on mobile with Wi-Fi-only
        // enabled prepares the backup and reports err_backup_on_mobile. A retry with flags 3
        // passes straight through to starting the service.
        boolean isManualStartConfirmed = (flags & 2) > 0;
        boolean isInitialBackup = (flags & 8) > 0;
        // Bit 0x10 skips every connectivity and preference check and goes directly to starting
        // SyncService.
        boolean restoreInProgressFile = (flags & 0x10) > 0;
        if (!restoreInProgressFile) {

            boolean isWifiOnly = syncConfigPrefHelperProvider.get().isEnabled("is.wifi.on");
            boolean isWifiConnected = wifiStatusProvider.isWifiConnected();
            log.e("SyncUtils", "Wi-Fi Only: %b, "
                                + " data connection: %b, "
                                + " wifi: %b, "
                                + " wifi sleep mode: %s",
                    isWifiOnly, isDataConnected, isWifiConnected, wifiStatusProvider.getWifiSleepMode());

            // Early exit for not having Wifi nor mobile active
            if (!isDataConnected) {
                String warnMsg = "Error! Can't make backup without WiFi or Mobile Network connected. Turn on WiFi or Mobile Network";
                log.info("SyncUtils", warnMsg);
                // filterBackupInfo keeps NO_WIFI_OR_MOBILE only for manual starts; scheduled or
                // initial starts report ABORT_SILENTLY.
                syncListener.onBackupStateChanged(BACKUP_STATE.CANCELLED, filterBackupInfo(BACKUP_INFO.NO_WIFI_OR_MOBILE, isManualStart), true);
                String msgCode = "err_backup_aborted";
                // The error code reaches the user only if the passed context implements
                // ErrorListener; otherwise only the listener state change records the abort.
                if (context instanceof ErrorListener) {
                    ((ErrorListener) context).onError(msgCode);
                }
                return;
            }
            log.info("SyncUtils", "isManu start ::%b---isInitialBackup ::%b",
                    Boolean.valueOf(isManualStart), Boolean.valueOf(isInitialBackup));
            // This runs before the Wi-Fi-only check, so an unconfirmed manual start on mobile
            // still prepares the backup and may start the contacts sync before it returns with
            // err_backup_on_mobile.
            if (isInitialBackup || (isManualStart && !isManualStartConfirmed)) {
                silentBackup = false;
                syncPreferences.prepareBackup();
                startContactsSync(isDataConnected);
            }
            if (isManualStart) {
                // early exit for manual start using data
                if (isWifiOnly && !isWifiConnected && !isManualStartConfirmed) {
                    String msgCode = "err_backup_on_mobile";
                    if (context instanceof ErrorListener) {
                        ((ErrorListener) context).onError(msgCode);
                    }
                    return;
                }
            } else {
                // By now, we know this is a scheduled backup. If Wi-Fi is
                // required but not connected, wait for it
                if (isWifiOnly && !isWifiConnected) {
                    log.info("SyncUtils", "Can't make scheduled backup without WiFi.");
                    // The flags are stored as the wait reason so the same backup can be started
                    // again once Wi-Fi is available.
                    startWaitingForWifi(flags);
                    return;
                }
            }
        }

        // The service is started from the injected context, not the parameter. The parameter is
        // used only to report errors. The flags travel in the "flags" extra so SyncService sees
        // the same bits.
        Intent i = new Intent(this.context, SyncService.class);
        i.putExtra("flags", flags);
        this.context.startService(i);
        // The started mark is written only on this path; every early return above leaves it
        // untouched.
        syncPreferences.markSyncServiceStarted();
    }

    /**
     * Each call creates a new client helper, replacing any earlier one, and a new update-check
     * task. Results reach the caller only through the callback.
     */
    public final void startUpdateCheck(UpdateCheckCallback updateCheckCallback, boolean isForceCheckCall) {
        syncManagerHelper = new SyncManagerClientHelper(this.context.getApplicationContext());
        updateCheckTask = new UpdateCheckUtilsTask(log, this.context, updateCheckCallback, isForceCheckCall, context.getResources());
        updateCheckTask.execute(new Void[0]);
    }

    /**
     * Starts the contacts backup if it is enabled and a data connection is
     * available, otherwise returns false.
     */
    final boolean startContactsSync(boolean isDataConnected) {
        // Both the user setting and API support are required; otherwise this returns false without
        // touching the backup lock.
        if (syncConfigPrefHelperProvider.get().isEnabled("contacts.sync") && apiConfigManager.isContactsBackupSupported()) {
            // Created lazily so that stopBackup has a helper through which to cancel the running
            // contacts operation.
            if (syncManagerHelper == null) {
                syncManagerHelper = new SyncManagerClientHelper(this.context.getApplicationContext());
            }
            if (isDataConnected) {
                // The backup is locked before the task starts. The listener is told "starting"
                // before execute() and "started" after it, unless silent.
                syncPreferences.lockBackup();
                if (!silentBackup) {
                    syncListener.onContactsSyncStarting();
                }
                // The abort callback marks the whole backup aborted. The finish callback notifies
                // only when status 1 was stored, then writes status 2, which stopBackup reads to
                // avoid reporting a cancellation.
                contactsSyncTask = new SyncContactsTask(log, context, nabUtil, new ContactsSyncCallback() {
                    @Override
                    public void onContactsSyncAborted() {
                        syncPreferences.markBackupAborted();
                    }

                    @Override
                    public void onContactsSyncFinished() {
                        if (preferencesEndPoint.getInt("contacts_backup_status") == 1) {
                            if (!silentBackup) {
                                syncListener.onContactsBackupFinished();
                            }
                            silentBackup = false;
                        }
                        preferencesEndPoint.putInt("contacts_backup_status", 2);
                    }

                }, apiConfigManager);
                contactsSyncTask.execute();
                if (!silentBackup) {
                    syncListener.onContactsSyncStarted();
                }
                return true;
            }
        }
        // Returns false when contacts backup is disabled or unsupported, or when there is no data
        // connection. Callers treat false as "nothing to back up" and mark the backup finished.
        return false;
    }

    public final void startBackup(final Context context, final int flags) {
        // Any pending Wi-Fi wait is cancelled first, even when the backup then turns out to be
        // blocked or already running.
        cancelWaitingForWifi();
        if (syncListener.isBackupBlocked()) {
            log.debug("SyncUtils", "Backup is blocked");
        } else if (syncPreferences.isBackupInProgress()) {
            log.debug("SyncUtils", "Backup already in progress");
        } else {
            // This callback resumes the flow once the update check completes.
            UpdateCheckCallback updateCheckCallback = new UpdateCheckCallback() {
                @Override
                public void onUpdateCheckFinished(boolean isCheckNeeded) {
                    // Bit 4 marks a scheduled (alarm) start. Only scheduled starts report
                    // err_aborted when an upgrade is required. Other starts pass isCheckNeeded on,
                    // and startBackupWithOptions then aborts them without an error code.
                    int mandatoryForceCheckFlag = flags & 4;
                    // check for mandatory force upgrade only for alarm triggered activity.
                    if (mandatoryForceCheckFlag == 4) {
                        if (isCheckNeeded) {
                            log.debug("SyncUtils", "Mandatory Upgrade available. Hence Quit the Sync");
                            syncPreferences.markBackupAborted();
                            if (context instanceof ErrorListener) {
                                String msgCode = "err_aborted";
                                ((ErrorListener) context).onError(msgCode);
                            }
                        } else {
                            startBackupWithOptions(context, flags, isCheckNeeded);
                        }
                    } else {
                        startBackupWithOptions(context, flags, isCheckNeeded);
                    }
                }

                @Override
                public void onUpgradeVersionFailed() {
                    int mandatoryForceCheckFlag = flags & 4;
                    if (mandatoryForceCheckFlag == 4) {
                        syncPreferences.markBackupAborted();
                        if (context instanceof ErrorListener) {
                            String msgCode = "err_aborted";
                            ((ErrorListener) context).onError(msgCode);
                        }
                    } else {
                        String msgCode = "err_update_failed";
                        if (context instanceof ErrorListener) {
                            ((ErrorListener) context).onError(msgCode);
                        }
                    }
                }
            };
            // A force check is requested only when flags equal exactly 4. For example, 4|8 = 12
            // yields false.
            startUpdateCheck(updateCheckCallback, flags == 4);
        }
    }

    /**
     * Flag bits: 1 manual, 2 manual confirmed, 4 scheduled, 8 initial backup, 0x10 resume the file
     * in progress. Manual starts go straight to startSyncService. Other starts run a SyncUtilsTask
     * whose result decides, unless an initial contacts-only backup is requested.
     */
    public final void startBackupWithOptions(final Context context, final int flags, final boolean isCheckNeeded) {
        /*
         * Evaluate flags
         */
        boolean isManualStart = (flags & 1) > 0;
        boolean isManualStartConfirmed = (flags & 2) > 0;
        final boolean isScheduled = (flags & 4) > 0;
        boolean isInitialBackup = (flags & 8) > 0;
        boolean restoreInProgressFile = (flags & 0x10) > 0;
        // An empty location URI forces maintainConfig for scheduled starts, so the task performs
        // the first configuration download and authentication.
        boolean isMissingLocationUri = TextUtils.isEmpty(apiConfigManager.getLocationUri());
        // Captured when this method runs; the observer and the task callback use this value even
        // if connectivity changes later.
        final boolean isAvailable = wifiStatusProvider.isConnected();

        log.debug("SyncUtils", "startBackup start: manualStart=%b,"
                + " manualStartConfirmed=%b, fromAlarm=%b, restoreLastFileInProgress=%b",
                isManualStart, isManualStartConfirmed, isScheduled, restoreInProgressFile);

        // Reached for non-scheduled starts that need an upgrade. Scheduled ones were already
        // stopped in the startBackup callback.
        if (isCheckNeeded) {
            log.debug("SyncUtils", "Mandatory Upgrade available. Hence Quit the Sync");
            syncPreferences.markBackupAborted();
			return;
        }

        // If it is a manual start then we go forward without checking the config
        if (isManualStart) {
            // Reports CANCELLED with ABORT_SILENTLY before handing off. startSyncService then
            // repeats its own connectivity checks.
            syncListener.onBackupStateChanged(BACKUP_STATE.CANCELLED, BACKUP_INFO.ABORT_SILENTLY, true);
            startSyncService(context, flags);
        } else {

            boolean isMobileAllowedByUser = false; // must be set when (isScheduled == true)
            boolean isWifiAvailable;
            boolean maintainConfig = false;

            if (isScheduled) {
                // Mobile data counts as allowed exactly when the Wi-Fi-only preference is off.
                isMobileAllowedByUser = !syncConfigPrefHelperProvider.get().isEnabled("is.wifi.on");
                isWifiAvailable = wifiStatusProvider.isWifiConnected();

                syncPreferences.prepareBackup();
                if (syncConfigPrefHelperProvider.get().isEnabled("contacts.sync") && apiConfigManager.isContactsBackupSupported()) {
                    ContentResolver cr = context.getContentResolver();
                    // The observer reacts to one change only, because it unregisters itself. If
                    // the dataclass count is non-zero, it starts a silent contacts sync. new
                    // Handler() binds to the calling thread's Looper, so onChange runs on that
                    // thread.
                    ContentObserver obs = new ContentObserver(new Handler()) {
                        @Override
                        public void onChange(boolean selfChanged) {
                            super.onChange(selfChanged);
                            int contactsSize = queryDataclassCount(context);
                            if (contactsSize != 0) {
                                setBackupSilent(true);
                                startContactsSync(isAvailable);
                            }
                            context.getContentResolver().unregisterContentObserver(this);
                        }
                    };
                    // Hands the observer to the dataclass statistics refresh; the count is read
                    // later in onChange, not here.
                    Dataclasses.DataclassStatistics.scheduleRefresh(cr, obs);
                }
                // A stored config version of 0, local or global, counts as missing configuration.
                boolean isMissingConfigVersion = ((preferenceManager.getLocalConfigVersion() == 0) ||
                        (preferenceManager.getGlobalConfigVersion() == 0));

                // Missing config or location URI forces a refresh regardless of connection.
                // Otherwise a refresh needs Wi-Fi, or any connection when mobile is allowed. For
                // example, Wi-Fi-only on with only mobile connected and config present gives
                // maintainConfig=false.
                if (isMissingConfigVersion || isMissingLocationUri) {
                    maintainConfig = true;
                } else if (isWifiAvailable || (isAvailable && isMobileAllowedByUser)) {
                    maintainConfig = true;
                }

                log.debug("SyncUtils", "Starting SyncUtilsTask with maintainConfig=%b"
                                + " (mobileAllowed=%b, anyConnection=%b, wifiConnection=%b,"
                                + " missingSncLocationUri=%b, missingConfigVersion=%b)",
                        maintainConfig, isMobileAllowedByUser, isAvailable,
                        isWifiAvailable, isMissingLocationUri, isMissingConfigVersion);
            } else {
                maintainConfig = false;
                log.debug("SyncUtils", "Starting SyncUtilsTask with maintainConfig=false"
                                + " (since we are not started from an Alarm)");
            }
            // An initial contacts-only backup bypasses the sync-check task. If the contacts sync
            // cannot start, the backup is finished at once so it does not stay in progress.
            if (isInitialBackup && preferenceManager.isContactsOnlyBackup()) {
                if (!startContactsSync(isAvailable)) {
                    markBackupFinished();
                }
            } else {
                // true starts SyncService with the same flags. false has a follow-up only for
                // initial backups, which fall back to contacts sync or are marked finished; a
                // scheduled false ends here.
                syncTask = this.taskFactory.createTask(new AbstractGuiCallback<Boolean>(log) {
                    @Override
                    public void onSuccess(Boolean response) {
                        Boolean doSync = response;
                        if (doSync.booleanValue()) {
                            startSyncService(context, flags);
                        } else {
                            if (isInitialBackup) {
                                log.debug("SyncUtils", "response*******: %s", doSync);
                                if (!startContactsSync(isAvailable)) {
                                    markBackupFinished();
                                }
                            }
                        }
                    }
                }, maintainConfig);

                syncTask.execute(new Void[0]);
            }

        }

    }

    /**
     * Reads column 1 of every row and keeps the value of the last row. For example, rows holding 5
     * then 0 return 0. Returns 0 when the cursor is null or empty, and the cursor is closed in
     * both non-null branches.
     */
    private static int queryDataclassCount(Context context) {
        Cursor c = context.getContentResolver().query(
                Dataclasses.DataclassStatistics.CONTENT_URI,
                ContactsInterface.DATACLASS_PROJECTION, null, null, null);
        int readValue = 0;

        if (c != null && c.getCount() > 0) {
            try {
                while (c.moveToNext()) {
                    readValue = c.getInt(1);
                }
            } finally {
                c.close();
            }
        } else if (c != null) {
            c.close();
        }
        return readValue;
    }

    /**
     * Stops the service that waits for Wi-Fi, if the app is waiting for it.
     */
    public final void cancelWaitingForWifi() {
        // The flag is cleared before the service is stopped, so a second call only logs.
        if (syncPreferences.isWaitingForWifi()) {
            log.debug("SyncUtils", "cancelWaitingForWifi: Canceling... #WFW");
            syncPreferences.setWaitingForWifi(false);
            final Intent serviceIntent = new Intent(context, WaitForWifiService.class);
            context.stopService(serviceIntent);
        } else {
            log.debug("SyncUtils", "cancelWaitingForWifi: App is not waiting for WiFi. #WFW");
        }
    }

    /**
     * Starts the service that is responsible for waiting for a WiFi.
     *
     * @param flags backup flags to be used when the SyncService is started later.
     */
    public final void startWaitingForWifi(int flags) {
        log.debug("SyncUtils", "startWaitingForWifi(%d) #WFW", flags);
        syncPreferences.setWaitingForWifi(true);
        // The flags are saved so getWifiWaitReason can return them when the backup is resumed.
        syncPreferences.setWifiWaitReason(flags);

        final Intent serviceIntent = new Intent(context,
                WaitForWifiService.class);
        context.startService(serviceIntent);
    }

    public final boolean isWaitingForWifi() {
        return syncPreferences.isWaitingForWifi();
    }

    public final int getWifiWaitReason() {
        return syncPreferences.getWifiWaitReason();
    }

    /**
     * Steps in order: cancel the check task, cancel the contacts operation, notify cancellation
     * unless contacts status is 2 (finished), mark the state stopped, then stop the upload queue.
     * A NabException from cancelling is printed and does not stop the remaining steps.
     */
    public final void stopBackup(boolean doFinishSync) {
        log.debug("SyncUtils", "stopBackup.called");

        if (null != syncTask) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (apiConfigManager.isContactsBackupSupported() && null != syncManagerHelper) {
            try {
                this.syncManagerHelper.getSyncManager().cancelOngoingSyncOp();
            } catch (NabException e) {
                e.printStackTrace();
            }
            if (preferencesEndPoint.getInt("contacts_backup_status") != 2) {
                syncListener.onContactsSyncCancelled();
            }
        }

        // This makes isBackupRunning return false. A new SyncUtilsTask clears it again in its
        // constructor.
        syncState.setStopped(true);

        UploadQueue uploadQueue = uploadQueueProvider.get();
        // doFinishSync is passed through unchanged; cancelBackup always passes false.
        uploadQueue.stop(doFinishSync);
    }

    public final void cancelBackup() {
        stopBackup(false);
    }

    public final boolean isBackupRunning() {
        // Both conditions are required: a queue still transferring after stopBackup does not count
        // as running.
        return !syncState.isStopped() && uploadQueueProvider.get().isTransferRunning();
    }

    public final boolean isBackupInProgress() {
        return syncPreferences.isBackupInProgress();
    }

    public final void setBackupSilent(boolean silentBackup) {
        this.silentBackup = silentBackup;
    }

    public final boolean getBackupSilent() {
        return this.silentBackup;
    }

    public final void unlockBackup() {
        syncPreferences.unlockBackup();
    }

    public final void lockBackup() {
        syncPreferences.lockBackup();
    }

    public final void markBackupFinished() {
        log.debug("SyncUtils", "markBackupFinished.called");
        // initial_sync_key keeps the time of the first backup only; 0 means none was recorded, and
        // later calls never overwrite it.
        long lastSyncTime = preferencesEndPoint.getLong("initial_sync_key", 0L);
        if (lastSyncTime == 0L) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.markBackupFinished();
    }

    public final void markBackupStarted() {
        // Same first-time-only stamp as markBackupFinished, so whichever of the two runs first
        // records the time.
        long lastSyncTime = preferencesEndPoint.getLong("initial_sync_key", 0L);
        if (lastSyncTime == 0L) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.markBackupStarted();

    }

    public final void suspendSync() {
        syncPreferences.suspendSync();
    }

    public final void resumeSync() {
        syncPreferences.resumeSync();
    }

    public final void resetSyncState() {
        syncPreferences.resetSyncState();
    }

    /**
     * Plain string-prefix tests: any path under the secondary storage root, or under the phone
     * root followed directly by the app folder path. If storage is available, the public files
     * relative path or the external root plus the app folder is also accepted. Null or empty roots
     * are skipped.
     */
    public final boolean isPathOnLocalStorage(String path) {
        String secondaryPath = storage.getSecondaryStoragePath("SyncUtils",
                HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        File phonePathFile = storage.getPhoneStorageFile("SyncUtils",
                HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        String phonePath = phonePathFile == null ? null : phonePathFile
                .getAbsolutePath();

        if ((!TextUtils.isEmpty(secondaryPath) && path.startsWith(secondaryPath))
                || (!TextUtils.isEmpty(phonePath) && path.startsWith(phonePath + apiConfigManager.getAppFolderPath()))) {
            return true;
        }
        if (storage.isStorageAvailable("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
            String relativePath = dataStorage
                    .getPublicFilesRelativePath("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            File externalPathFile = storage.getExternalStorageFile("SyncUtils",
                    HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            String externalPath = externalPathFile == null ? null
                    : externalPathFile.getAbsolutePath();
            if ((!TextUtils.isEmpty(relativePath) && path.startsWith(relativePath))
                    || (!TextUtils.isEmpty(externalPath) && path
                    .startsWith(externalPath + apiConfigManager.getAppFolderPath()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only manual starts keep the given reason. For example, NO_WIFI on a scheduled start becomes
     * ABORT_SILENTLY, which mutes the notification.
     */
    public final BACKUP_INFO filterBackupInfo(BACKUP_INFO backupInfo,
                                        boolean isManualStart) {
        BACKUP_INFO muted = backupInfo;
        if (!isManualStart) {
            log.debug("SyncUtils", "MUTING Notification for %s", backupInfo.name());
            muted = BACKUP_INFO.ABORT_SILENTLY;
        }
        return muted;
    }

    /**
     * Marks the content check as finished and starts the initial backup if
     * it is waiting for the content check.
     */
    public final void startInitialBackupIfWaitingForContentCheck() {
        log.debug("SyncUtils", "startInitialBackupIfWaitingForContentCheck #ccib");
        synchronized (contentCheckLock) {
            // Set before testing the waiting flag, so a request arriving after this point starts
            // immediately instead of waiting.
            contentCheckFinished = true;
            if (waitingForContentCheck) {
                log.debug("SyncUtils",
                        "startInitialBackupIfWaitingForContentCheck: Starting initial backup #ccib");
                // Cleared before starting so a repeated call cannot start the initial backup
                // twice.
                waitingForContentCheck = false;
                startInitialBackup();
            } else {
                log.debug("SyncUtils",
                        "startInitialBackupIfWaitingForContentCheck: Not waiting for content check, not starting initial backup #ccib");
            }
        }
    }

    /**
     * Starts the initial backup if the content check has finished. Otherwise
     * the backup waits until startInitialBackupIfWaitingForContentCheck() is
     * called.
     */
    public final void startInitialBackupIfContentCheckFinished() {
        log.debug("SyncUtils", "startInitialBackupIfContentCheckFinished #ccib");
        synchronized (contentCheckLock) {
            if (contentCheckFinished) {
                log.debug("SyncUtils",
                        "startInitialBackupIfContentCheckFinished: Starting initial backup #ccib");
                waitingForContentCheck = false;
                startInitialBackup();
            } else {
                log.debug("SyncUtils",
                        "startInitialBackupIfContentCheckFinished: Content check did not finish yet, not starting initial backup #ccib");
                // Records the pending request; the content check's completion call will start the
                // backup.
                waitingForContentCheck = true;
            }
        }
    }

    /**
     * Flag 8 marks the initial backup. Going through startBackup applies the blocked and
     * in-progress checks and the update check. It is called while contentCheckLock is held.
     */
    private void startInitialBackup() {
        this.startBackup(this.context, 8);
    }

    /** How a backup ended. */
    public enum BACKUP_STATE {
        STARTED, CANCELLED, FINISHED
    }

    /** Why a backup ended as it did; ABORT_SILENTLY mutes the notification. */
    public enum BACKUP_INFO {
        NONE, NO_DATA, NO_WIFI, NO_WIFI_OR_MOBILE, BATTERY_LOW, NOT_ALLOWED_WHILE_ROAMING, NO_DATA_TYPES,
        NO_STORAGE, WIFI_CANCELED, ABORT_SILENTLY
    }

    /**
     * Callback of the contacts sync task.
     */
    public interface ContactsSyncCallback {

        /**
         * Called when the contacts sync aborts; SyncUtils marks the whole backup aborted.
         */
        void onContactsSyncAborted();

        /**
         * Called when the contacts sync finishes; SyncUtils notifies only if the contacts status
         * is 1, then stores status 2.
         */
        void onContactsSyncFinished();
    }

}
