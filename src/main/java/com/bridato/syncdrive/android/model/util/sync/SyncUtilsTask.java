/*
 * Background task that optionally refreshes the configuration and then decides whether a sync is
 * needed, passing that Boolean to the GUI callback in onPostExecute. The constructor clears
 * syncState's stopped flag. The check-in-progress flag is set when the check starts and cleared in
 * onPostExecute, onCancelled and after a config failure. The result is false if the refresh fails,
 * if the remind-me-later period has not elapsed, or if the service checker says no or throws.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

/**
 * A task that refreshes the configuration if requested and checks whether a
 * backup should be started.
 */
public class SyncUtilsTask extends AsyncTask {

    private final SyncState syncState;
    private final ApiConfigUpdater configUpdater;
    private final ApiConfigManager apiConfigManager;
    /**
     * Set when the caller asks for maintainConfig; only then is configuration downloaded or
     * authentication attempted.
     */
    private final boolean refreshConfig;
    private AbstractGuiCallback<Boolean> guiCallback;
    private SyncServiceChecker serviceChecker;
    private final PreferencesEndPoint preferencesEndPoint;
    private final AuthenticationManager authManager;
    /**
     * Read from a boolean resource; when true, the opco may be reset during the refresh.
     */
    private final boolean defaultOpco;


    public SyncUtilsTask(Context context, Log log, SyncServiceChecker checker, PreferencesEndPoint
            preferencesEndPoint, ApiConfigUpdater coreConfigUpdater, ApiConfigManager
                                 apiConfigManager, AuthenticationManager authenticationManager, SyncState syncState, AbstractGuiCallback<Boolean> callback, boolean aRefreshConfig) {
        super(log);

        this.serviceChecker = checker;
        this.preferencesEndPoint = preferencesEndPoint;
        this.configUpdater = coreConfigUpdater;
        this.apiConfigManager = apiConfigManager;
        this.authManager = authenticationManager;
        this.syncState = syncState;
        // Creating a task counts as starting again: stopBackup's stopped mark is cleared here,
        // before execution.
        this.syncState.setStopped(false);
        this.guiCallback = callback;
        this.refreshConfig = aRefreshConfig;
        this.defaultOpco = context.getResources().getBoolean(R.bool.w);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkSyncConditions();
    }

    @Override
    protected void onPostExecute(Object result) {
        // checkSyncConditions returns a Boolean on every path, so this cast holds.
        Boolean sync = (Boolean) result;
        this.syncState.setCheckInProgress(false);
        this.guiCallback.onSuccess(sync);
    }

    @Override
    protected void onCancelled() {
        this.syncState.setCheckInProgress(false);
        super.onCancelled();
    }

    private Boolean checkSyncConditions() {
        this.syncState.setCheckInProgress(true);
        if (refreshConfig) {
            try {
                // Without a location URI, download the global config and
                // authenticate
                if (TextUtils.isEmpty(this.apiConfigManager.getLocationUri())) {


                    if (this.configUpdater.downloadGlobalConfig2() == null) {
                        throw new ModelException("err_illegalargument", "Could not download global config");
                    }
                    if (defaultOpco) {
                        this.apiConfigManager.resetOpco();
                    }

                    boolean authSuccess = this.authManager.authenticate() != null;
                    String sncLocationUri = this.apiConfigManager.getLocationUri();

                    if (!authSuccess || TextUtils.isEmpty(sncLocationUri)) {
                        throw new ModelException("err_illegalargument",
                                "Initial auth did not succeed or did not return a location.uri");
                    }
                } else {

                    boolean hadCarrierConfigCached = this.configUpdater.isCarrierFileCached();

                    // Refresh the config: the global config if no carrier
                    // config is cached, otherwise the carrier config.
                    boolean succeeded = false;
                    // Without a cached carrier config the global config is downloaded; otherwise
                    // the carrier-config download is used.
                    if (!hadCarrierConfigCached) {
                        succeeded = this.configUpdater.downloadGlobalConfig2() != null;
                    } else {
                        succeeded = this.configUpdater.downloadGlobalConfig3(true) != null;
                    }

                    if (!succeeded) {
                        throw new ModelException("err_illegalargument",
                                "Global config could not be retrieved");
                    }

                    // The local config can only be refreshed with an opco
                    // that is set and not the default one
                    if (defaultOpco && "default".equals(this.apiConfigManager.getOpco())) {
                        this.apiConfigManager.resetOpco();
                    }

                    // Checked after the optional reset, so a default or empty opco stops the
                    // refresh before the local config is requested.
                    if (TextUtils.isEmpty(this.apiConfigManager.getOpco())
                            || "default".equals(this.apiConfigManager.getOpco())) {
                        throw new ModelException("err_illegalargument",
                                "OpCo is null or default, can not refresh local config");
                    }

                    this.configUpdater.refreshConfig4(this.apiConfigManager);
                }
            } catch (ModelException e) {

                e.printStackTrace();

                // This matches the reset in onPostExecute. Returning false makes the callback skip
                // starting SyncService.
                this.syncState.setCheckInProgress(false);

                return false;
            }
        }
        mLog.debug("SyncUtilsTask", "before wait");
        // Blocks this background thread until the initial local media scan completes, so the sync
        // decision sees scanned media.
        LocalMediaScanner.awaitInitialScan();
        mLog.debug("SyncUtilsTask", "after wait");
        // Both values are in milliseconds, and abs() also treats a timestamp in the future as
        // recent. For example, a stamp 2 days old with a 3-day period gives 172,800,000 <
        // 259,200,000, so it returns false and logs 2.00days.
        long dayDiff = Math.abs(System.currentTimeMillis()
                - this.preferencesEndPoint.getLong("remind_me_later_time_stamp", 0L));
        if (dayDiff < this.apiConfigManager.getRemindMeLaterPeriod()) {
            mLog.debug("SyncUtilsTask",
                    "still in silent mode for remind me later, do nothing for media, past day: %.2fdays",
                    (dayDiff / (24 * 60 * 60 * 1000d)));
            return false;
        }
        try {
            if (this.serviceChecker.isSyncNeeded()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception from the checker is logged and turned into false.
            mLog.debug("SyncUtilsTask", e.getMessage(), e);
        }
        return false;
    }
}
