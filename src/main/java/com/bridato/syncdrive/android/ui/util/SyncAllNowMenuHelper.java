/*
 * Drives the "sync all now" and cancel menu items. It starts or cancels backups through SyncUtils,
 * keeps a backupRunning flag in step with the backup status preferences and SyncState, and decides
 * which item is visible. When endpoint re-authentication is enabled, the backup item sends NAB
 * service calls instead, and the results return through the NabResultHandler methods to the
 * ShowDialog callback set with setDialog. A GET_ALERTS result stores the endpoint id that a later
 * GET_GOOGLE_ENDPOINT call, started by requestGoogleReAuth, puts into the re-authentication URL.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class SyncAllNowMenuHelper  implements Constants,
                                    DialogInterface.OnClickListener,
                                    SharedPreferences.OnSharedPreferenceChangeListener,
                                    NabResultHandler {
    
    private final Log log;
    private final SyncState syncState;
    private final SyncUtils syncUtils;
    private final NabUtil nabUtil;
    private final PreferencesEndPoint preferences;
    /**
     * Injected under the name "reAuthenticateEndpoint". When false, the backup item always starts
     * a backup directly and both success branches do nothing.
     */
    private final boolean reAuthenticate;
    private final DialogFactory dialogFactory;
    
    @Inject
    protected ApiConfigManager mApiConfigManager;
    
    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    
    /**
     * Receives all NAB result callbacks. It must be set before a service call completes, since the
     * callbacks use it without a null check.
     */
    private SyncAllNowMenuHelper$ShowDialog dialog;
    
    private OfflineModeManager offlineModeManager;

    /**
     * Set only by setReady. Until then the cancel item cancels at once instead of asking for
     * confirmation.
     */
    private boolean activityReady = false;

    /**
     * Cached state that drives updateMenuVisibility. Menu actions, updateBackupState,
     * markBackupRunning and preference changes set it, and cancelSync clears it.
     */
    private boolean backupRunning;

    /**
     * Replaced with a new handler on every handleMenuItem call.
     */
    private NabSyncServiceHandler syncServiceHandler;
    /**
     * Holds the last request sent, so onNabCallFail can tell whether a failure belongs to a
     * re-authentication flow.
     */
    private NabActions pendingAction = null;
    

    /**
     * Saved from the GET_ALERTS result and appended as endpointid to the URL built for
     * GET_GOOGLE_ENDPOINT. It stays null if that result never arrived.
     */
    private String endpointId;
    private String endpointType;
    private String launchUrl = null;  

    /**
     * Never reassigned in this class, so cancelSync only cancels an update check task whose status
     * is RUNNING.
     */
    private volatile AsyncTask.Status taskStatus = AsyncTask.Status.RUNNING;

    @Inject
    public SyncAllNowMenuHelper(Log log, SyncState syncState, SyncUtils syncUtils, NabUtil nabUtil,
            PreferencesEndPoint preferences, final OfflineModeManager offlineModeManager,
            DialogFactory dialogFactory, @Named("reAuthenticateEndpoint") boolean reAuthenticate) {
        this.log = log;
        this.syncState = syncState;
        this.syncUtils = syncUtils;
        this.nabUtil = nabUtil;
        this.preferences = preferences;
        this.offlineModeManager = offlineModeManager;
        this.dialogFactory = dialogFactory;
        this.reAuthenticate = reAuthenticate;
    }
    
    public final void setDialog(SyncAllNowMenuHelper$ShowDialog dialog)
    {
        this.dialog = dialog;
    }
    
    public final void setReady()
    {
        activityReady = true;
    }
    
    /**
     * Must be paired with unregisterPreferenceListener, because the shared preferences hold this
     * helper as a listener until then.
     */
    public final void registerPreferenceListener()
    {
        preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    public final void unregisterPreferenceListener()
    {
        preferences.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    public final void updateBackupState()
    {
        backupRunning = hasBackupInProgress();
    }
    
    public final void markBackupRunning()
    {
        backupRunning = true;
    }

    /**
     * For the backup item, re-authentication is checked first. Only when the flag is set, a Google
     * endpoint is provisioned and the config does not disable re-auth, it sends GET_ALERTS and
     * returns without starting a backup; otherwise it marks the backup running, locks it and
     * starts it with the application context. For the cancel item it shows a dialog only when the
     * activity is ready and the context is an Activity, and this helper is that dialog's click
     * listener. Any other item returns false so the caller can handle it.
     */
    public final boolean handleMenuItem(Context context, MenuItem item) {
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        int itemId = item.getItemId();
        if (itemId == R.id.al) {
            if(reAuthenticate && nabUtil.isGoogleEndPointProvisioned() && 
                    !mApiConfigManager.isGoogleReAuthDisabled()) {
                pendingAction = NabActions.GET_ALERTS;
                syncServiceHandler.makeServiceCall(NabActions.GET_ALERTS, null);
            }
            else {
                backupRunning = true;
                syncUtils.lockBackup();
                syncUtils.startBackup(context.getApplicationContext(), 1);
            }
            return true;
        } else if (itemId == R.id.bW) {
            if(activityReady && context instanceof Activity) {
                DialogDetails details = new DialogDetails((Activity) context, DialogDetails.MessageType.INFORMATION,
                                                        context.getString(R.string.cO),
                                                        context.getString(R.string.cP), context.getString(R.string.cO),
                                                        this, context.getString(R.string.mN), null);
                AlertDialog dialog = this.dialogFactory.createDialog(details);
                dialog.setOwnerActivity((Activity)context);
                this.dialogFactory.showDialog((Activity)context, dialog);
            }
            else {
                cancelSync();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Clears the flag first, then cancels a running update check task with interruption, then
     * cancels the backup itself.
     */
    private void cancelSync() {
        backupRunning = false;
        if(syncUtils.updateCheckTask != null) {
            if(taskStatus == syncUtils.updateCheckTask.getStatus()) {
                syncUtils.updateCheckTask.cancel(true);
            }
        }                         
        syncUtils.cancelBackup();
    }
    
    /**
     * The two items get complementary visibility. With backupRunning true and a backup in progress
     * only cancel shows; in every other case only the backup item shows. When offline mode is
     * enabled and the device is offline, whichever item is visible is hidden. The return value is
     * always false.
     */
    public final boolean updateMenuVisibility(Menu menu) {
        boolean retVal = false;
        MenuItem manualBackupMenuItem = menu.findItem(R.id.al);
        if (manualBackupMenuItem != null) {
            manualBackupMenuItem.setVisible( !backupRunning || !hasBackupInProgress() );
        }

        MenuItem cancelMenuItem = menu.findItem(R.id.bW);
        if (cancelMenuItem != null) {
            cancelMenuItem.setVisible( backupRunning && hasBackupInProgress() );
        }        
        
        if ( offlineModeManager.isOfflineModeEnabled() ) {
            boolean offline = offlineModeManager.isOffline();
            if (manualBackupMenuItem != null && manualBackupMenuItem.isVisible()) {
                manualBackupMenuItem.setVisible(!offline);
            }
            if (cancelMenuItem != null && cancelMenuItem.isVisible()) {
                cancelMenuItem.setVisible(!offline);
            }
        }
        
        return retVal;
    }
    
    /**
     * Recomputes the flag only for the three backup status keys, treating a stored value of 1 as
     * running. For example, backup_status 0, contacts 1 and mm 0 give true. Unlike
     * hasBackupInProgress, this ignores SyncState.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("backup_status".equals(key)
                || "contacts_backup_status".equals(key)
                || "mm_backup_status".equals(key)
                ) {
            backupRunning =  sharedPreferences.getInt("backup_status", 0) == 1
            || sharedPreferences.getInt("contacts_backup_status", 0) == 1
            || sharedPreferences.getInt("mm_backup_status", 0) == 1;
        }
    }    

    /**
     * True when any of the three status preferences equals 1 (an absent key reads as 0) or
     * SyncState reports a sync in progress.
     */
    private boolean hasBackupInProgress() {
        return preferences.getSharedPreferences().getInt("backup_status", 0) == 1
                || preferences.getSharedPreferences().getInt("mm_backup_status", 0) == 1
                || preferences.getSharedPreferences().getInt("contacts_backup_status", 0) == 1
                || syncState.isSyncInProgress();
    }    
    
    
    /**
     * Uses the syncServiceHandler created by the last handleMenuItem call, so that call must come
     * first. The googleReAuthentication flag goes with the request in its action map.
     */
    public final void requestGoogleReAuth() {
        pendingAction = NabActions.GET_GOOGLE_ENDPOINT;
        Map<String, Object> actionMap = new HashMap<String, Object>(); 
        actionMap.put("googleReAuthentication", true);
        syncServiceHandler.makeServiceCall(NabActions.GET_GOOGLE_ENDPOINT, actionMap);        
    }
    
    
    /**
     * Acts only when reAuthenticate is set; all other actions are ignored.
     */
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> actionMap) {
        switch(action) {
            case GET_ALERTS: {
                if (reAuthenticate) {
                    log.debug("SyncAllNowMenuHelper",
                            "Get ALerts calling conatct sync:mReAuthenticateEndpoint %b",
                            reAuthenticate);
                    // Check the sync authentication status of the provisioned endpoint
                    if (actionMap != null && actionMap.containsKey("syncauthstatus")) {
                        boolean exchangeEndPointProvisioned = false;
                        // The status arrives as a string and must parse as an integer. Any value
                        // above zero, such as "2", counts as provisioned.
                        if(Integer.valueOf((String)actionMap.get("syncauthstatus")) > 0)
                        {
                            exchangeEndPointProvisioned = true;
                        }
                        endpointId = (String) actionMap.get("endpoint_id");
                        endpointType = (String) actionMap.get("endpoint_type");
                            
                        // Only a provisioned endpoint of type google.portal triggers onReady. Any
                        // other result that carries a status produces no callback at all.
                        if (exchangeEndPointProvisioned && endpointType.equals("google.portal")) {
                            dialog.onReady();
                        }
                        
                    } else {
                        // Failure is reported only when the map is null or lacks the status key.
                        dialog.onFailure();
                    }
                }
            }
                break;
            case GET_GOOGLE_ENDPOINT: {
                if (reAuthenticate) {
                    launchUrl = null;
                    // Without auth_url the flow reports failure and launchUrl stays null.
                    if (actionMap.containsKey("auth_url")) {
                        // The app token is Base64-encoded without line wraps and then URL-encoded:
                        // "ab" becomes "YWI=" and then "YWI%3D". PARAM_APP_TOKEN must be present
                        // in the map. The endpoint id comes from the earlier GET_ALERTS result.
                        launchUrl = (String)actionMap.get("auth_url") + "/?"
                        + "endpoint" + "=" + "syncml"
                        + "&" 
                        + "msisdn" + "=" + (String)actionMap.get("accountName")
                        + "&" 
                        + "app_token" + "=" +Uri.encode(Base64.encodeToString(((String)actionMap.get("PARAM_APP_TOKEN")).getBytes(), Base64.NO_WRAP))
                        + "&" 
                        + "endpointid" + "=" + endpointId;
                        
                        log.debug("SyncAllNowMenuHelper","GET_GOOGLE_ENDPOINT launchGoogleURL: %s",(String)actionMap.get("auth_url"));
                        dialog.launchUrl(launchUrl);    
                        
                    }
                    else {
                        dialog.onFailure();
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Progress is hidden for every failure. Error code 37 gets its own sync-failure message; any
     * other error reaches onFailure only when the last request was one of the two
     * re-authentication calls.
     */
    @Override
    public void onNabCallFail(NabException exception) {
        dialog.hideProgress();
        if (exception.getErrorCode() == 37) {
            dialog.showSyncFailure();
        } 
        else if(pendingAction == NabActions.GET_ALERTS || pendingAction == NabActions.GET_GOOGLE_ENDPOINT) {
            dialog.onFailure();
        }
    }

    /**
     * Ignores which button was pressed, so any click that reaches this listener cancels the sync.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        cancelSync();
    }

}
