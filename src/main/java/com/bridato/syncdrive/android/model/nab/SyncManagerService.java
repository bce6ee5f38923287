/*
 * Bound Android service that fronts a remote sync engine: it binds to an ISyncManager in its own
 * package, keeps the binder in ServiceRef, and exposes each remote operation as a blocking method
 * that starts an IOperation and joins its result. Most public operation methods go through
 * performServiceOperation. isValidResult then turns code-3 results into NabException, and
 * handleOperationException either refreshes tokens through getAppTokens and retries once, opens a
 * login screen, or rethrows. onStartCommand also serves two intent-driven flows: a sync trigger
 * that runs initiateSyncNow on a worker thread, and a provisioning request that writes settings,
 * enforces retry limits and provisions in AsyncTasks. Shared state such as cOperation,
 * isSyncOpInProgress, the cached token result and its timestamps lives in plain fields written by
 * whichever thread runs an operation, and each method that calls through ServiceRef first runs
 * initNabSyncManager when the reference is unmarked.
 */
package com.bridato.syncdrive.android.model.nab;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Dataclasses.DataclassStatistics;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.ISyncProgressListener$Stub;
import com.torsavio.android.sync.rpc.ISyncManager$Stub;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.CreateStoreCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.Util.OnDownloadListener;
import com.bridato.syncdrive.android.model.nab.Util.SncConfigTask;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;

import javax.inject.Inject;
import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves in-process clients through SyncManagerLocalBinder and each request through the
 * SyncManager methods below; the remote ISyncManager connection is established lazily on the first
 * call that needs it, not in onCreate or onBind.
 */
public class SyncManagerService extends InjectedService implements Constants, SyncManager {
    /**
     * Appended to this app's package name to form the bind action in bindSyncService; for a
     * package p the action is "p.sync.rpc.ISyncManager".
     */
    private static final String SYNC_SERVICE_SUFFIX = ".sync.rpc.ISyncManager";

    /**
     * Last result of getAppTokens' own doGetTokens call. Together with lastGetTokenSaveTime and
     * the credentials flag, it lets a repeat call within 10 seconds fail fast without contacting
     * the service.
     */
    OperationResult result;

    /**
     * True only while initiateSyncNow is running, cleared in its finally block; exposed through
     * isSyncingContacts().
     */
    private boolean isSyncingContacts = false;

    /**
     * Most recently started operation from performServiceOperation or getAppTokens;
     * cancelOngoingSyncOp cancels whatever this holds, which need not be a sync.
     */
    private IOperation cOperation;
    /**
     * The same local binder is returned from every onBind, so in-process clients reach this
     * instance through getSyncManager.
     */
    private final IBinder SyncManagerBinder = new SyncManagerLocalBinder();
    /**
     * One flag shared by all operations: set just before an operation starts and cleared in each
     * caller's finally block.
     */
    private boolean isSyncOpInProgress;
    /**
     * Bind guard: initNabSyncManager flips it false to true before starting a bind thread; a
     * failed bindService or unbindSyncService sets it back to false, and while it is true no
     * second bind thread is started.
     */
    final AtomicBoolean syncServiceBindInProgress = new AtomicBoolean(false);
    /**
     * Epoch ms of the last token result in getAppTokens; it starts at 0, so the first call always
     * counts as more than 10 seconds old.
     */
    long lastGetTokenSaveTime;
    /**
     * Set when getTokens returns code 3 for a caller that passed an interface; cleared when a
     * login intent arrives or the account summary succeeds. While set, getAppTokens may fail fast.
     */
    private boolean USER_IS_NOT_AUTHENTICATED_NEED_CREDENTIALS = false;
    /**
     * Epoch ms of the last pending-intent launch in getAppTokens, compared against
     * mRilPendingIntentTimeOut to throttle relaunches.
     */
    long lastPentingIntentSaveTime;
    
    /**
     * Whether the current DO_PROVISION intent carries the hybrid_hux_reprovision extra; it selects
     * the reset-and-restore branch instead of JSON parsing and enables the 6 minute skip.
     */
    boolean reprovision = false;
    /**
     * In-memory time of the last accepted DO_PROVISION; it resets to 0 when the service object is
     * recreated, so the skip window only spans one service instance.
     */
    private long lastDoProvisionTime = 0;
    
    /**
     * Minimum gap between two pending-intent launches in getAppTokens, in milliseconds.
     */
    private long mRilPendingIntentTimeOut = 40 * 1000;// 40 seconds
    static final String TAG = SyncManagerService.class.getSimpleName();

    /**
     * Collaborators filled in by javax.inject field injection; they stay null until injection has
     * run, so no method here can be used before that.
     */
    @Inject
    Log mLog;
    @Inject
    NotificationCreator mNotificationCreator;
    @Inject
    UserEndPoint mUserEndPoint;
    @Inject
    RestoreNotificationTaskFactory mRestoreNotificationTaskFactory;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    AtpHelper mAtpHelper;
    @Inject
    NabUtil mNabUtil;
    @Inject
    PackageNameHelper mPackageNameHelper;
    /**
     * Held as a Provider, so a PackageSignatureHelper is obtained only when doLogout actually
     * runs.
     */
    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    SyncListener mSynclistener;
    @Inject
    ErrorListener mErrorListener;
    
    /**
     * Remote sync manager plus a connection mark: the mark becomes true only when
     * onServiceConnected delivers a non-null interface. Callers test isMarked() before
     * getReference(), and disconnect or unbind reset both parts together.
     */
    final AtomicMarkableReference<ISyncManager> ServiceRef = new AtomicMarkableReference<>((ISyncManager) null, false);
    
    /**
     * Minimum gap, 360000 ms or 6 minutes, between two reprovision requests accepted by
     * onStartCommand.
     */
    private static final long INTERVAL_BETWEEN_RETRY_MS = 360000L;// 6 mins
    /**
     * Retry ceiling for DO_PROVISION: once reprovision_retry_count exceeds 9 every request returns
     * early, so attempts happen at counts 0 through 9.
     */
    private static final int MAX_NB_RETRY = 9;
    /**
     * Attempts per 24-hour window: a new window timestamp is written whenever the stored count is
     * a multiple of 3.
     */
    private static final int NB_RETRY_PER_DAY = 3;
    /**
     * 24 hours in milliseconds, the length of one retry window.
     */
    private static final long MILLIS_IN_DAY = 86400000L;

    String accountName;
    
    /**
     * Handles the sync-receiver and DO_PROVISION actions and returns START_STICKY on every path,
     * so the system recreates the service after it is killed. Work that blocks on the remote
     * service is pushed to a new Thread or an AsyncTask.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && intent.getAction() != null) {
            // Sync trigger path: only bundles whose SYNC_RECEIVER is true are acted on; OP_TRIGGER
            // holds the original trigger intent, and its SYNC_TYPE extra gives the reason,
            // defaulting to 0.
            if (intent.getAction().equalsIgnoreCase("com.minonia.android.sync.contentHub.service.ReceiverAction")){
                final Bundle bundle = intent.getExtras();
                if(bundle.getBoolean("SYNC_RECEIVER")) {
                    final Intent triggerIntent = bundle.getParcelable("OP_TRIGGER");
                    boolean monitorSyncEvents = true;
                    int reason = triggerIntent.getIntExtra ("com.torsavio.android.sync.extra.SYNC_TYPE", 0);
                    // Reason 2 is dropped only when background data is off and the contacts
                    // statistics count is 0 as well; if any of the three fails, the sync goes
                    // ahead.
                    if (reason == 2 && !isBGDataAllowed()
                            && mNabUtil.getContactsSyncStatsFromDatabase() == 0) {
                        monitorSyncEvents = false;
                    }
                    // Check if the MDN has changed
                    if(mNabUtil.isMDNChangeDetected()) {
                        monitorSyncEvents = false;
                        mErrorListener.showErrorNotificationForCode(15);
                    }
                    if (monitorSyncEvents){
                        // A fresh thread is used because initiateSyncNow blocks in
                        // initNabSyncManager and IOperation.join. Every bundle entry, OP_TRIGGER
                        // and SYNC_RECEIVER included, is copied into the map, and OP_TRIGGER's
                        // presence is what lets initiateSyncNow run its alerts check.
                        new Thread(new Runnable() {
                            public void run() {
                                Map<String, Object> configurationMap = new HashMap<>();
                                for (String key : bundle.keySet()) {
                                    configurationMap.put(key, bundle.get(key));
                                }
                                try {
                                    initiateSyncNow(configurationMap, null, null);
                                } catch (NabException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            } else if ("com.minonia.hh.DO_PROVISION".equals(intent.getAction())) {
                mLog.e("HYBRID_HUX", "%s received", "com.minonia.hh.DO_PROVISION");
                reprovision = intent.getExtras().containsKey("hybrid_hux_reprovision");

                // Example: a reprovision accepted at t sets lastDoProvisionTime to t; another at
                // t+5 min is skipped, one at t+7 min proceeds. Non-reprovision requests are never
                // skipped here but still move the timestamp.
                if (reprovision
					&& lastDoProvisionTime > System.currentTimeMillis() - INTERVAL_BETWEEN_RETRY_MS) {
                    mLog.e("HYBRID_HUX", "Skip doProvision request as the previous was within 6 min");
					return START_STICKY;
                }
                lastDoProvisionTime = System.currentTimeMillis();
                
                // Only the presence of provision_with_new_app in ch_prefs counts, not its value;
                // it matters only in the reprovision branch, where it skips the reset.
                boolean onlyProvisionOnce = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).contains("provision_with_new_app");

                // Starts true so that an empty selections object or a JSON error stops
                // provisioning below; both reprovision branches that continue set it to false.
                boolean parsedJsonFailed = true;
                if (!reprovision) {
                    try {
                        // Commits provision_from_hybrid_hux before parsing, so the flag is written
                        // even when the selections turn out empty or malformed.
                        final SharedPreferences.Editor editor = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("provision_from_hybrid_hux", true).commit();
                        // SEND_SELECTIONS carries setting names and values as JSON; a non-empty
                        // object is written to the settings table, while "{}" leaves
                        // parsedJsonFailed true.
                        final JSONObject jsonObject = new JSONObject(intent.getStringExtra("SEND_SELECTIONS"));
                        parsedJsonFailed = (jsonObject.length() <= 0);
                        if (!parsedJsonFailed) {
                            parseJsonInputAndUpdateSettings(jsonObject);
                            parsedJsonFailed = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mNabUtil.isStateProvisioned()) {
                    return START_STICKY;
                } else {
                    // Backs up every setting row plus is.wifi.on, resets the app through the
                    // remote service, writes the backup back by name and sets app.state to 2. The
                    // reads come before resetApp so the values replayed afterwards are the
                    // pre-reset ones.
                    if (!onlyProvisionOnce) {
                        // reset the app if it was provisioned with the old app
                        mLog.e("HYBRID_HUX", "Provisioned with old app so reset the app and restore settings");
                        
                        ContentResolver cr = getContentResolver();

                        // backup existing settings
                        Cursor settingsCursor = SettingsTable.getSettingsDataClassesCursor(cr, false);
                        // Sized one above the row count to leave room for the is.wifi.on entry
                        // added after the loop.
                        Map<String, Integer> settingsMap = new HashMap<>(settingsCursor.getCount() + 1);
                        while (settingsCursor.moveToNext()) {
                            settingsMap.put(settingsCursor.getString(settingsCursor.getColumnIndex("name")),
                                    settingsCursor.getInt(settingsCursor.getColumnIndex("value")));
                        }
                        settingsCursor.close();
                        // back up the wifi only setting as well
                        settingsMap.put("is.wifi.on",
                                SettingsTable.getIntSetting(cr, "is.wifi.on"));
                        
                        // reset the app
                        try {
                            // resetApp blocks on this thread; any NabException it lets through is
                            // printed here, so the settings are written back whether or not the
                            // reset succeeded.
                            resetApp(new HashMap<String, Object>(), null);
                        } catch (NabException e) {
                            e.printStackTrace();
                        }
                        
                        // reapply backed up settings
                        final Set<Map.Entry<String, Integer>> tempSet = settingsMap.entrySet();
                        // Writes each backed-up name and value pair back through
                        // createOrUpdateSetting.
                        for (final Map.Entry<String, Integer> entry : tempSet) {
                            ContentProviderUtils.createOrUpdateSetting(cr, entry.getKey(), entry.getValue());
                        }
                        // set app.state to 2
                        ContentProviderUtils.createOrUpdateSetting(cr, "app.state", 2);
                    }
                    // After a reset, or when provision_with_new_app was already present, the flow
                    // continues to provisioning without any parsed JSON.
                    parsedJsonFailed = false;
                }

                final SharedPreferences defaultReprovisionSharedPreference = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE);
                // The count lives in hux_prefs, so it survives process restarts, unlike
                // lastDoProvisionTime.
                int reprovisionRetryCount = defaultReprovisionSharedPreference.getInt("reprovision_retry_count", 0);
                final long currentTime = System.currentTimeMillis();
                final SharedPreferences hybridHuxSharedPrefs = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE);
                long lastReprovisionRetryTimeStamp = hybridHuxSharedPrefs.getLong("reprovision_last_retry_timestamp", 0L);
                // Because && binds tighter than ||, this returns when the count exceeds 9, or when
                // the count is a multiple of 3 and the window stamp is under a day old. Trace from
                // empty prefs: count 0 with stamp 0 passes, stamps now and becomes 1; counts 1 and
                // 2 pass; count 3 within the same day returns. A day later count 3 passes and
                // restamps. Count 10 always returns.
                if ((reprovisionRetryCount > MAX_NB_RETRY)
                        || (reprovisionRetryCount % NB_RETRY_PER_DAY == 0)
                        && (lastReprovisionRetryTimeStamp > currentTime - MILLIS_IN_DAY)) {
                    mLog.e("HYBRID_HUX", "Either max retry reached, or the max attempt per day");
                    return START_STICKY;
                }
                // A new daily window starts at counts 0, 3, 6 and 9, when the stamp is rewritten
                // to the current time.
                if (reprovisionRetryCount % NB_RETRY_PER_DAY == 0) {
                    final SharedPreferences hybridHuxSharedPrefs1 = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor1 = hybridHuxSharedPrefs1.edit();
                    editor1.putLong("reprovision_last_retry_timestamp", System.currentTimeMillis()).commit();
                }
                SharedPreferences hybridHuxSharedPrefs1 = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = hybridHuxSharedPrefs1.edit();
                // The count is incremented and committed before provisioning and regardless of its
                // outcome, so an empty or failed JSON and a failed provisioning each use up an
                // attempt.
                reprovisionRetryCount++;
                editor.putInt("reprovision_retry_count", reprovisionRetryCount).commit();
                if (!parsedJsonFailed) {
                    // When isGoogleContactEnabled is false, the google.contacts.sync row is forced
                    // to 0 before any provisioning call.
                    if (!mNabUtil.isGoogleContactEnabled()) {
                        ContentValues values = new ContentValues();
                        values.put("name", "google.contacts.sync");
                        values.put("value", Integer.valueOf(0));
                        SettingsTable.updateSettingByName(getContentResolver(),
                                "google.contacts.sync", values);
                    }
                    // First provisioning pass, marked HUX_LOCAL_PROVISION, runs in the background
                    // because createAccount blocks. doInBackground catches every Exception, so
                    // onPostExecute always runs afterwards on the main thread and starts
                    // huxPostUpdateCheck; the second pass therefore always follows the first.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(final Void... params) {
                            mLog.e("HYBRID_HUX", "doInBackground() do local provision()");
                            try {
                                final Map<String, Object> configurationMap = new HashMap<>();
                                configurationMap.put("HUX_LOCAL_PROVISION", true);

                                // enable.trace and GOOGLE_CONTACT_ENABLED are added only when that
                                // contacts option is enabled.
                                if (mNabUtil.isGoogleContactEnabled()) {
                                    configurationMap.put("enable.trace", true);
                                    configurationMap.put("GOOGLE_CONTACT_ENABLED", true);
                                }

                                // The app id header value from the API configuration is sent with
                                // each provisioning request.
                                configurationMap.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
                                
                                OperationResult operationResult = createAccount(configurationMap, null);
                                mLog.e("HYBRID_HUX", "do local provision() code " + operationResult.getCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void aVoid) {
                            mLog.e("HYBRID_HUX", "onPostExecute() - go to getAccountSummary()");
                            huxPostUpdateCheck();
                        }

                        @Override
                        protected void onCancelled() {
                            mLog.e("HYBRID_HUX", "onCancelled not implemented");
                        }
                    }.execute();
                }
            }
        }
        return START_STICKY;
    }
    
    /**
     * Runs a second createAccount, adding BA_INSTALLED when that client package is found, together
     * with an account summary. Their order depends on whether hux_prefs holds FEATURE_CODE: if it
     * is missing, the summary goes first; if it is present, provisioning goes first. Both are
     * AsyncTasks started with execute(), which on API 11 and later run one at a time in submission
     * order, so the order of these calls sets the order they run.
     */
    final void huxPostUpdateCheck() {
        final SharedPreferences defaultReprovisionSharedPreference = getSharedPreferences("hux_prefs", 0);
        boolean checkForFeatureCodeInfo = false;
        final String featureCode =
                defaultReprovisionSharedPreference.getString("FEATURE_CODE", null);
        if (featureCode == null) {
            mLog.i("HYBRID_HUX", "missing featureCode.  get the acct details first, then provision");
            checkForFeatureCodeInfo = false;
            /* no featureCode, so go get it */
            getAccountSummaryAsyncTask();
        } else {
            checkForFeatureCodeInfo = true;
        }
        // Built on the calling thread and handed to the task as params[0]; the map is not touched
        // after execute.
        final Map<String, Object> configurationMap = new HashMap<>();
        configurationMap.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
        
        if (mNabUtil.checkPackagesIfBaClientInstalled()) {
            configurationMap.put("BA_INSTALLED", true);
        }
        new AsyncTask<Map<String, Object>, Void, Void>() {
            @Override
            protected Void doInBackground(final Map<String, Object>... params) {
                try {
                    // Failures are printed only; the summary task queued around it runs whatever
                    // this returns.
                    OperationResult operationResult = createAccount(params[0], null);
                    mLog.e("HYBRID_HUX", "doProvision() code %d", operationResult.getCode());
                } catch (NabException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(configurationMap);
        
        if (checkForFeatureCodeInfo) {
            mLog.i("HYBRID_HUX", "featureCode was found.  provision first, then get acct summary for signup object info.");
            getAccountSummaryAsyncTask();            
        }
    }
    
    /**
     * Writes each JSON key to the settings row of the same name as 1 or 0, then sets app.state to
     * 2. Values are read with getString and parsed by Boolean.parseBoolean, which accepts only
     * "true" ignoring case: JSON true and "TRUE" store 1, while "yes", 1 or false store 0.
     */
    private void parseJsonInputAndUpdateSettings(JSONObject jsonObject) throws JSONException {
        boolean returnBoolVal;
        String sValBool;
        int intVal;
        final Iterator<String> keyIterator = jsonObject.keys();
        ContentResolver cr = getContentResolver();
        while (keyIterator.hasNext()) {
            final String key = keyIterator.next();
            ContentValues values;
            sValBool = jsonObject.getString(key);
            returnBoolVal = Boolean.parseBoolean(sValBool);
            if (key.equals("is.wifi.on")) {
                // is.wifi.on must be a decimal integer string here; "0" stores 1 and any other
                // number, such as "1", stores 0.
                int bgDataSettingVal = Integer.parseInt(sValBool);
                // is.wifi.on carries the background data value, so the stored setting is its inverse
                returnBoolVal = (bgDataSettingVal == 0) ? true : false;
            }
            intVal = (returnBoolVal) ? 1 : 0;
            
            values = new ContentValues();
            values.put("name", key);
            values.put("value", Integer.valueOf(intVal));
            SettingsTable.updateSettingByName(cr, key, values);
        }
        // Written after the loop, so app.state becomes 2 even when every key mapped to 0.
        ContentProviderUtils.createOrUpdateSetting(cr, "app.state", 2);
    }

    /**
     * Fetches the account summary in the background with HHUX set to 1 and the app id when
     * configured. A null or non-zero result posts the setup notification; a success whose extras
     * hold email stores it as email.address. A NabException that escapes getAccountSummary is
     * printed and neither branch runs.
     */
    private void getAccountSummaryAsyncTask() {
        final Map<String, Object> configurationMap = new HashMap<>();
        if (mApiConfigManager.getAppId() != null) {
            configurationMap.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
        } else {
            mLog.w("HYBRID_HUX", "%s is null and not added to the map, investigate why",
                    "X-SNCR-APP-ID");
        }
        configurationMap.put("HHUX", 1);
        new AsyncTask<Map<String, Object>, Void, Void>() {
            @Override
            protected Void doInBackground(final Map<String, Object>... params) {
                try {
                    OperationResult operationResult = getAccountSummary(params[0], null);
                    if (operationResult == null || operationResult.getCode() != 0) {
                        buildHuxErrorNotificationIfSetUpNotComplete();
                    } else if (operationResult.getExtras() != null
                            && operationResult.getExtras().get("email") != null) {
                        // The extras are cast to HashMap, so a different Map type from the
                        // operation fails with ClassCastException, which the catch below absorbs.
                        updateSettingsTableWithEmailAddress(
                                (HashMap<String, Object>) operationResult.getExtras());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(configurationMap);
    }

    /**
     * Stores the String under email as the email.address setting; a non-String value fails the
     * cast.
     */
    final void updateSettingsTableWithEmailAddress(HashMap<String, Object> map) {
        ContentValues emailSetting = new ContentValues();
        emailSetting.put("name", "email.address");
        String henEmail = (String) map.get("email");
        emailSetting.put("value", henEmail);
        SettingsTable.updateSettingByName(getContentResolver(), "email.address", emailSetting);
    }
    
    /**
     * Posts notification 17325, built by NotificationCreator, only when END_SETUP in hux_prefs is
     * true; otherwise nothing is shown. The "notification" string is the system service name for
     * NotificationManager.
     */
    final void buildHuxErrorNotificationIfSetUpNotComplete() {
        boolean setupNorComplete = getSharedPreferences("hux_prefs", Context.MODE_PRIVATE).getBoolean("com.vcast.mediamanager.END_SETUP",
                false);
        if (setupNorComplete) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService("notification");
            int id = 17325;
            final Notification notification = mNotificationCreator.buildNotificationForId(id);
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Starts a contacts-restore availability check, then authorizes the user with the remote
     * store, passing false as the background flag. Only when the store is created is an initial
     * backup started, off the main thread; a store error is just logged.
     */
    protected void afterHybridHuxProvisioning() {
        checkForContactsRestore();
        final Context context = getApplicationContext();
        mLog.i(TAG, "Starting UserEndPointImpl.authUserToLifeServer...");
        final boolean performOperationInBG = false;
        mUserEndPoint.authUserToLifeServer(new CreateStoreCallback() {
            @Override
            public void onCreateStoreSuccess() {
                mLog.i(TAG, "onCreateStoreSuccess()");
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // context is the application context captured before the callback, so it
                        // stays valid however long the authorization takes.
                        startInitialBackupIfNecessary(context);
                        return null;
                    }
                }.execute();
            }
            
            @Override
            public void onCreateStoreError(Exception exception) {
                mLog.i(TAG, "onCreateStoreError()");
            }
        }, performOperationInBG);        
    }

    /**
     * Only when the contacts.sync setting is 0 does it ask the restore factory, with
     * CHECK_CONTACT_RESTORE_AVAILABLE_ONLY set, whether a restore is available; the factory's
     * inner listener handles the answer. The call runs in an AsyncTask because it reaches the
     * network layer.
     */
    private void checkForContactsRestore() {
        int contactsSetting = SettingsTable.getIntSetting(getContentResolver(), "contacts.sync");
        if (contactsSetting == 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Map<String, Object> configurationMap = new HashMap<>();
                    configurationMap.put("CHECK_CONTACT_RESTORE_AVAILABLE_ONLY", true);
                    mRestoreNotificationTaskFactory.restoreContactsNotifyWithException(configurationMap, mRestoreNotificationTaskFactory.new RestoreContactsNotificationListener());
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Requests backup type 8 from SyncUtils only when sync is enabled in the sync configuration
     * preferences; otherwise it only logs.
     */
    final void startInitialBackupIfNecessary(Context ctx) {
        if (mSyncConfigurationPrefHelper.isSyncEnabled()) {
            mSyncUtils.startBackup(ctx, 8);
        } else {
            mLog.i(TAG, "Sync is not enabled, skipping initial backup");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callers in this process cast the result to SyncManagerLocalBinder and call getSyncManager to
     * reach this instance.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return SyncManagerBinder;
    }

    /**
     * Calls getDataclassStatistics on the remote manager directly, without starting an IOperation.
     * A RemoteException yields null instead of an exception, and connecting first may block for
     * about two seconds in initNabSyncManager.
     */
    @Override
    public String[] getMostRecentSyncOpStatus(boolean produceDetailed, String operationId)
            throws NabException {

        if (!ServiceRef.isMarked()) {
            initNabSyncManager();
        }

        String[] ret = null;
        try {
            ret = ServiceRef.getReference().getDataclassStatistics(produceDetailed, operationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * opId is not consulted; the answer is the single shared flag, true while any operation is
     * between start and its caller's finally.
     */
    @Override
    public boolean isSyncOpInProgress(String opId) {
        return isSyncOpInProgress;
    }

    @Override
    public void setOperationObserver(IOperationObserver observer, String operationId) {
    }

    /**
     * Cancels the most recently started operation and records contacts_backup_status 3, first
     * through markContactBackupFinished, which shows a completion notification if the stored
     * status was 1 and the backup was not silent. If no operation has started yet, nothing
     * happens.
     */
    @Override
    public void cancelOngoingSyncOp() throws NabException {
        try {
            if (cOperation != null) {
                isSyncOpInProgress = false;
                cOperation.cancel();
                markContactBackupFinished("contacts_backup_status", 3);
                mPreferencesEndPoint.putInt("contacts_backup_status", 3);
            }
        } catch (RemoteException e) {
            throw new NabException(e);
        }
    }

    /**
     * Synchronized on this service, so two sync requests run one after another; other operations
     * do not take this lock. Returns the sync result, the retried result from
     * handleOperationException, or null when that handler could not refresh tokens or sent the
     * user to log in.
     */
    @Override
    public synchronized OperationResult initiateSyncNow(Map<String, Object> configurationMap,
            ISyncProgressListener progressListener, IOperationObserver observer)
            throws NabException {
        isSyncingContacts = true;
        OperationResult ret = null;
        try {
            // The alerts check runs only for trigger-driven syncs with OP_TRIGGER in the map, when
            // the resource flag is on, the google.state setting is 1 and the configuration does
            // not disable it. A code-0 result whose data is an Integer above 0 opens the alerts
            // screen; a NabException from the check reaches the same handler as a sync failure.
            if(getApplicationContext().getResources().getBoolean(R.bool.check_alerts_before_sync)
                    && configurationMap.containsKey("OP_TRIGGER")
                    && isGoogleStateProvisioned()
                    && !mApiConfigManager.isAlertsCheckDisabled()) {
                OperationResult optionalOpIdCheck = doCheckAlerts(null, null);
                if(optionalOpIdCheck != null && optionalOpIdCheck.getCode() == 0 &&
                        (optionalOpIdCheck.getData() != null && (Integer)optionalOpIdCheck.getData() > 0)) {
                    mNotificationCreator.showAlertsActivity();
                }
            }
            mLog.i(TAG, "Contacts Full Sync : %b",  mNabUtil.getNabPreferences().getBoolean("FULL_SYNC", false));
            // FULL_SYNC in the NAB preferences is a one-shot request: it is copied into the map
            // here and cleared in the finally block whatever the outcome.
            if(mNabUtil.getNabPreferences().getBoolean("FULL_SYNC", false)) {
                // if MDN changed this will be true set the full sync param
                if(configurationMap != null) {
                    configurationMap.put("FULL_SYNC", true);
                }
            }
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.SYNC_NOW);
            // isValidResult throws for code 3, sending control to the NabException handler, so the
            // statistics refresh only runs when it does not throw.
            isValidResult(ret);
            refreshContactsDataStatistics();

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            // The error notification is shown before handleOperationException decides whether to
            // retry after a token refresh, open the login screen or rethrow.
            mErrorListener.showErrorNotificationForCode(e.getErrorCode());
            /*
             * Try to do sync after authentication if sync failed due to an unauthorized error or
             * an expired user token.
             */
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.SYNC_NOW);
        } finally {
            isSyncOpInProgress = false;
            isSyncingContacts = false;
            // Committed synchronously so the cleared flag is already stored when the next sync
            // reads it.
            mNabUtil.getNabPreferences().edit().putBoolean("FULL_SYNC", false).commit();
            mLog.i(TAG, "Contacts Full Sync : %b",  mNabUtil.getNabPreferences().getBoolean("FULL_SYNC", false));
        }

        return ret;
    }

    /**
     * Asks DataclassStatistics to refresh and, when its callback runs, posts to the main looper so
     * syncCompleted(CONTACTS) always runs on the main thread, whatever thread invokes the
     * callback.
     */
    private void refreshContactsDataStatistics() {
        final Handler handler = new Handler(Looper.getMainLooper());
        DataclassStatistics.scheduleRefresh(getContentResolver(), new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNabUtil.syncCompleted(Constants.CONTACTS);
                    }
                });
            }
        });
    }

    /**
     * Reads the status stored under the given key; if it is 1, shows the dataclass count
     * notification unless the backup was marked silent, then clears the silent flag. The new
     * status is written last. Example: stored 1, call with 3 notifies and stores 3; a second call
     * sees 3 and does not notify again.
     */
    final void markContactBackupFinished(String settingTable,
            int status) {
        int ret = mPreferencesEndPoint.getInt(settingTable);

        if(ret == 1) { // Contacts Sync in Progress
            if(!mSyncUtils.getBackupSilent()) {
                // Launch Background Sync Completed
                mNotificationCreator.showDataclassCountNotification();
            }
            mSyncUtils.setBackupSilent(false);
        }
        mPreferencesEndPoint.putInt(settingTable, status);
    }

    /**
     * Only an explicit "0" in Settings.Secure.BACKGROUND_DATA counts as disallowed; a missing
     * value, which reads as null, or any other string gives true.
     */
    private boolean isBGDataAllowed() {
        String bgSetting = Settings.Secure.getString(getContentResolver(), Settings.Secure.BACKGROUND_DATA);
        mLog.d(TAG, "BACKGROUND_DATA Value= %s", bgSetting);
        boolean result = true;
        if ((bgSetting != null) && "0".equals(bgSetting)) {
            result = false;
        }
        mLog.d(TAG, "*****BASMS- BG data is off %b", result);
        return result;
    }

    /**
     * Blocks until the APPLY_ROLLBACK operation finishes and returns its result. A NabException is
     * logged with its code before handleOperationException decides to retry, prompt login or
     * rethrow; a RemoteException is wrapped and thrown directly, bypassing that handler.
     */
    @Override
	public OperationResult initiateApplyRollback(Map<String, Object> configurationMap)
			throws NabException {
		OperationResult ret = null;
		try {
			ret = performServiceOperation(configurationMap, null,
					SyncServiceOperationType.APPLY_ROLLBACK);
			isValidResult(ret);
		} catch (RemoteException e) {
			throw new NabException(e);
		} catch (NabException e) {
			mLog.e(TAG, "In ApplyRollBack exception code is : %d",
					e.getErrorCode());
			return handleOperationException(e, configurationMap, null,
					SyncServiceOperationType.APPLY_ROLLBACK);
		} finally {
			isSyncOpInProgress = false;
		}
		return ret;
	}

    /**
     * Same flow for PREPARE_ROLL_BACK with no observer; the returned value may be null when the
     * handler sent the user to log in or the token refresh failed.
     */
    @Override
    public OperationResult initiatePrepareRollback(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.PREPARE_ROLL_BACK);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In PrepareRollBack check, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.PREPARE_ROLL_BACK);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Only codes 14, 13, 10006 and 433 get special handling; for any other NabException the catch
     * neither rethrows nor calls handleOperationException, so the rejected result is returned.
     */
    @Override
    public OperationResult doUpdatesCheck(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.DO_UPDATES_CHECK);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
        	int errorCode = e.getErrorCode();
            mLog.e(TAG, "In DoUpdates check, exception code is : %d", e.getErrorCode());
            if (errorCode == 14 || errorCode == 13) {
            	 String updUrl = null;
                 Map<String, Object> extras = null;
                 // ret still holds the result that isValidResult rejected, because the assignment
                 // finishes before the check throws; its extras may carry failure.updUrl.
                 if (ret != null) {
                     extras = ret.getExtras();
                 }
                 if (extras != null && extras.containsKey("failure.updUrl")) {
                     updUrl = (String) extras.get("failure.updUrl");
                 }
                 // Code 13 stores the URL, possibly null, under failure.updUrl in ch_prefs, shows
                 // notification 13 and returns the rejected result.
                 if (errorCode == 13) {
                	 SharedPreferences preferences = getApplicationContext().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = preferences.edit();
                      editor.putString("failure.updUrl", updUrl);
                      editor.commit();
                	  mErrorListener.showErrorNotificationForCode(13);
                	  return ret;
                 }
                 // Code 14 from a background or hux check shows an update notification and
                 // rethrows NabException(14); from any other caller it opens the package's
                 // updateScreen activity and returns the rejected result.
                 if (errorCode == 14) {
                     if (configurationMap != null && (configurationMap.containsKey("huxCheckUpdate") ||
                    		 configurationMap.containsKey("backgroundcheckupdate"))) {
                    	 mNotificationCreator.showUpdateNotification(updUrl);
                         throw new NabException(14);
                     }
                     String action = mPackageNameHelper.getPackageName() + ".updateScreen";
                     Intent intent = new Intent(action);
                     // Started from a service context, so a new task is required; see
                     // setIntentFlags for the per-level flags.
                     setIntentFlags(intent);
                     if (updUrl != null) {
                         intent.putExtra("failure.updUrl", updUrl);
                     }
                     getApplicationContext().startActivity(intent);
                 }
            } else if(e.getErrorCode() == 10006 ||
                    e.getErrorCode() == 433) {
                /*
                 * Retry after authentication if the check failed due to an expired user token.
                 */
                return handleOperationException(e, configurationMap, observer,
                        SyncServiceOperationType.DO_UPDATES_CHECK);
            }
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_GOOGLE_ENDPOINT with the caller's observer handed to the operation through
     * setObserver; failures are logged before going to handleOperationException.
     */
    @Override
    public OperationResult getGoogleEndpoint(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In getGoogleEndpoint");
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_GOOGLE_ENDPOINT);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In getGoogleEndpoint, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_GOOGLE_ENDPOINT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Mirror of getGoogleEndpoint for DELETE_GOOGLE_ENDPOINT; the finally block resets the shared
     * in-progress flag even when the handler rethrows.
     */
    @Override
    public OperationResult deleteGoogleEndpoint(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In delete GoogleEndpoint");
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.DELETE_GOOGLE_ENDPOINT);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In deleteGoogleEndpoint, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.DELETE_GOOGLE_ENDPOINT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * On API 11 and below only NEW_TASK is set; later levels add CLEAR_TASK so the activity starts
     * in a fresh task. setFlags replaces any flags the intent already had.
     */
    @SuppressLint("InlinedApi")
    private void setIntentFlags(Intent intent) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * The explicit package keeps the bind inside this app. It returns bindService's result, false
     * when the system cannot bind, and the interface arrives later through syncServiceConnection.
     */
    @Override
    public boolean bindSyncService() {
        Intent intent = new Intent(mPackageNameHelper.getPackageName() + SYNC_SERVICE_SUFFIX);
        intent.setPackage(mPackageNameHelper.getPackageName());
        return bindService(intent, syncServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Resets ServiceRef and the bind guard so a later initNabSyncManager starts a fresh bind;
     * unbindService throws IllegalArgumentException when called while not bound.
     */
    @Override
    public void unbindSyncService() {
        unbindService(syncServiceConnection);
        ServiceRef.set(null, false);
        syncServiceBindInProgress.set(false);
    }

    private final ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Only a non-null interface sets the reference and its mark; a null one leaves
            // ServiceRef unchanged.
            if (ISyncManager$Stub.asInterface(binder) != null) {
                ServiceRef.set(ISyncManager$Stub.asInterface(binder), true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The bind guard stays true here, so initNabSyncManager will not start another bind
            // thread while this rebind is pending; callers waiting meanwhile throw once their two
            // sleeps pass without a connection.
            ServiceRef.set(null, false);
            bindSyncService();
        }
    };

    /**
     * Passed to doSynchronize for SYNC_NOW; progress reports from the remote side are received and
     * discarded.
     */
    private class SyncProgressListener extends ISyncProgressListener$Stub {
        SyncProgressListener() {
        }

        @Override
        public void onProgress(int progressPercent, String dataClass, String userReadableMessage,
                boolean indeterminate) throws RemoteException {
        }
    }

    /**
     * Void variant: neither the result nor a retried result is returned, so callers learn of
     * failure only from a thrown NabException.
     */
    @Override
    public void applySettings(Map<String, Object> configurationMap, IOperationObserver observer)
            throws NabException {
        try {
            OperationResult operationResult = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.APPLY_SETTINGS);

            isValidResult(operationResult);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In ApplySettings, exception code is : %d", e.getErrorCode());
            handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.APPLY_SETTINGS);
        } finally {
            isSyncOpInProgress = false;
        }

    }

    /**
     * Void RESET_APP wrapper; onStartCommand's reprovision branch calls it with an empty map and
     * no observer before replaying backed-up settings.
     */
    @Override
    public void resetApp(Map<String, Object> configurationMap, IOperationObserver observer)
            throws NabException {
        try {
            OperationResult operationResult = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.RESET_APP);

            isValidResult(operationResult);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In ResetApp, exception code is : %d", e.getErrorCode());
            handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.RESET_APP);
        } finally {
            isSyncOpInProgress = false;
        }
    }

    /**
     * Provisioned means app.state equals 1; a missing setting or any other value, such as the 2
     * written by the provisioning flows in onStartCommand, gives false.
     */
    @Override
    public boolean isSyncServiceProvisioned() {
        Integer appState = SettingsTable.getIntSetting(getContentResolver(), "app.state");
        return appState != null && 1 == appState;
    }

    /**
     * Same test on the google.state setting; initiateSyncNow uses it to decide whether the alerts
     * check may run.
     */
    @Override
    public boolean isGoogleStateProvisioned() {
        Integer appState = SettingsTable.getIntSetting(getContentResolver(),
                "google.state");
        return appState != null && 1 == appState;
    }

    /**
     * Blocks the calling thread: it starts a bind thread if none is pending, sleeps 1 s, and if
     * still unconnected sleeps another 1 s before throwing. Because ServiceConnection callbacks
     * are delivered on the main thread, the caller has to be on another thread for a connection
     * made during these sleeps to be seen.
     */
    @Override
    public void initNabSyncManager() throws NabException {
        if (syncServiceBindInProgress
                .compareAndSet(false, true)) {

            SyncServiceBindTask syncServiceBindTask = new SyncServiceBindTask();
            syncServiceBindTask.start();
        }
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ServiceRef.isMarked()) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!ServiceRef.isMarked()) {
                throw new NabException("Could not connect to NAB Service.");
            }
        }
    }

    /**
     * Binds on its own thread so initNabSyncManager's caller can sleep meanwhile.
     * compareAndSet(true, true) only checks that the guard is still set, skipping the bind if
     * unbindSyncService cleared it in between; a failed bindService clears the guard so the next
     * initNabSyncManager tries again.
     */
    private class SyncServiceBindTask implements Runnable {

        private Thread thread;

        public void start() {
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            if (syncServiceBindInProgress
                    .compareAndSet(true, true)) {
                if (!bindSyncService()) {
                    syncServiceBindInProgress.set(false);
                }
            }
        }
    }

    /**
     * Local binder handed out by onBind; getSyncManager returns this service instance.
     */
    class SyncManagerLocalBinder extends Binder {
        SyncManager getSyncManager() {
            return SyncManagerService.this;
        }
    }

    /**
     * Fetches tokens with doGetTokens directly rather than through performServiceOperation, so no
     * observer is attached and handleOperationException is not used; the result is inspected by
     * hand and iAuthInterface, when given, gets success() or failure(code). Returns null whenever
     * it opens a login, user-change or download screen, the result as is for a media status code,
     * and otherwise the token result after isValidResult, which throws for other code-3 errors.
     */
    @Override
    public OperationResult getAppTokens(Map<String, Object> configurationMap, IAuthInterface iAuthInterface)
            throws NabException {
        if (!ServiceRef.isMarked()) {
            initNabSyncManager();
        }

		try {
			long elapsed = System.currentTimeMillis() - lastGetTokenSaveTime;
			mLog.e(TAG, "Time elapsed is : %dms", elapsed);
			boolean timeExpired = false;
			if (elapsed > 10 * 1000) { // 10 seconds
				timeExpired = true;
			}
			// Fast-fail: within 10 s of a failed token result that set the credentials flag, a
			// caller with an interface and no loginUsername in the map gets failure 37 without
			// another remote call. Example: a failure at t with data 37, then a retry at t+4 s,
			// opens the wifi login screen; with data 44 it returns null and opens nothing.
			if (result != null && result.getCode() != 0
					&& iAuthInterface != null && !timeExpired
					&& USER_IS_NOT_AUTHENTICATED_NEED_CREDENTIALS
					&& (configurationMap == null || ((configurationMap != null && !configurationMap
							.containsKey("loginUsername"))))) {
				mLog.i(TAG, "result.getData() : %s", result.getData());
				iAuthInterface
						.failure(37);
				if ((Integer) result.getData() == 44) {
					return null;
				}
				launchWifiActivity();
				return null;
			} else {
				// only the keys are logged, the map may hold credentials
				mLog.e(TAG, "Configuration Map is : %s",
						configurationMap == null ? null : configurationMap.keySet());
				// With no map, credentials saved in ch_prefs are reused only while SAVED_TIME is
				// under 5 minutes old. Saved 3 minutes ago gives a map whose accountName repeats
				// loginUsername; saved 6 minutes ago, or with no SAVED_TIME so it reads 0, leaves
				// the map null.
				if (configurationMap == null) {
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("ch_prefs", 0);
					if (preferences.contains("loginUsername")) {
						long savedTime = preferences.getLong("SAVED_TIME", 0);
						elapsed = System.currentTimeMillis() - savedTime;
						mLog.e(TAG, "Time elapsed is : %dms", elapsed);
						timeExpired = false;
						if (elapsed > 5 * 60 * 1000) { // 5 minutes
							timeExpired = true;
						}
						mLog.e(TAG, "Time Expired : %b", timeExpired);
						if (!timeExpired) {
							configurationMap = new HashMap<String, Object>();
							configurationMap
									.put("loginUsername",
											preferences
													.getString(
															"loginUsername",
															""));
							configurationMap
									.put("loginPassword",
											preferences
													.getString(
															"loginPassword",
															""));
							configurationMap
									.put("accountName",
											preferences
													.getString(
															"loginUsername",
															""));
							if (mNabUtil.isStateProvisioned() && iAuthInterface == null) {
								// If KeepAlive
								configurationMap
										.put("ACTION_WSG_UPDATE_ENDPOINTS",
												true);
							}
						}
					}
				}

				// Kept in the field so cancelOngoingSyncOp can cancel it; join blocks until the
				// token call ends, and the cached result and its time are updated before any
				// inspection.
				IOperation cOperation = ServiceRef.getReference().doGetTokens(configurationMap);
				this.cOperation = cOperation;
				isSyncOpInProgress = true;
				cOperation.start();
				result = cOperation.join();
				lastGetTokenSaveTime = System.currentTimeMillis();
				OperationResult signupRes = null;
				if (result.getCode() == 0) {
					Map<String, Object> extras = (HashMap<String, Object>) result
							.getExtras();
					// A login or download intent in the extras means credentials must be entered
					// interactively: the flag is cleared, the interface gets 37, the screens are
					// launched and null is returned.
					if (extras != null && (extras.containsKey("RILIntent")
							|| extras.containsKey("RILPendingIntent"))) {
						USER_IS_NOT_AUTHENTICATED_NEED_CREDENTIALS = false;
						if (iAuthInterface != null) {
							iAuthInterface
									.failure(37);
						}
						if (extras
								.containsKey("RILIntent")) {
							Intent intent = (Intent) extras
									.get("RILIntent");
							launchJioLogin(intent);
						}
						if (extras
								.containsKey("RILPendingIntent")) {
							// The pending-intent screen launches only when 40 s have passed since
							// the last launch, measured from this call's token time. Example:
							// launched at t, a call at t+30 s skips it and one at t+45 s launches
							// again; the first call compares against 0 and always launches.
							if (lastGetTokenSaveTime - lastPentingIntentSaveTime >= mRilPendingIntentTimeOut) {
								lastPentingIntentSaveTime = System.currentTimeMillis();
								PendingIntent pendingIntent = (PendingIntent) extras
										.get("RILPendingIntent");
								launchJioDownload(pendingIntent);
							}
						}
						return null;
					} else {
						// Any dvAccountStatusCode returns the result without the summary step.
						// 4548 or 4546 is also saved in ch_prefs, reported to the interface as
						// 4546, and triggers standalone_logout unless the logout preference is
						// already true.
						if (extras != null && extras
								.containsKey("dvAccountStatusCode")) {
							int statusCode = (int) extras
									.get("dvAccountStatusCode");
							if (statusCode == 4548
									|| statusCode == 4546) {
								getApplicationContext()
										.getSharedPreferences("ch_prefs", 0)
										.edit()
										.putInt("dvAccountStatusCode",
												statusCode).commit();
								if (iAuthInterface != null) {
									iAuthInterface
											.failure(4546);
								}
								mLog.i(TAG,
										"Media is deactivated/blocked, logout is called and launching standalone home screen, %b",
										hasTheUserBeenLoggedOut());
								if (!hasTheUserBeenLoggedOut()) {
									doLogout("standalone_logout");
								}
							}
							return result;
						}
						// Otherwise the account summary is fetched on this same thread to build a
						// SignUpObject; getAccountSummary may itself call back into getAppTokens
						// through handleOperationException on token errors.
						HashMap<String, Object> summaryConfigurationMap = new HashMap<String, Object>();
						summaryConfigurationMap
								.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
						try {
							signupRes = getAccountSummary(
									summaryConfigurationMap, null);
							if (signupRes.getCode() == 0) {
								HashMap<String, Object> summaryExtras = (HashMap<String, Object>) signupRes
										.getExtras();
								if (summaryExtras != null && summaryExtras.size() > 0) {
									SignUpObject signUpObj = SignUpObject
											.parseSignUpGetAccountSummaryResponse(
													this, summaryExtras);

									// SncConfigTask is started only for a NabAtpHelper with a
									// non-empty lcid and no provisioning need; its download
									// callbacks do nothing.
									if (mAtpHelper instanceof NabAtpHelper
											&& !TextUtils
													.isEmpty(signUpObj.lcid)
											&& !signUpObj.needProvision) {
										new SncConfigTask(mLog, mAtpHelper,
												this, new OnDownloadListener() {
													@Override
													public void onDownloadSuccess() {

													}

													@Override
													public void onDownloadFailure(
															String p) {

													}
												}).execute();

									}
									// A stored media-deactivated state with no status code in this
									// result means the account is active again: needProvision
									// selects app_logout_and_relogin, otherwise
									// media_logout_and_relogin. Only the other branch clears the
									// credentials flag and reports success.
									if (mAuthenticationStorage.isMediaDeactivated()
											&& !extras
													.containsKey("dvAccountStatusCode")) {
										mLog.i(TAG,
												"Media is reactivate/unblocked, logout is called and launching home screen");
										if (signUpObj.needProvision) {
											mLog.i(TAG,
													"30 days over, logout is called and user has login again");
											doLogout("app_logout_and_relogin");
										} else {
											mLog.i(TAG,
													"Media is reactivate/unblocked within 30 days, launching home screen");
											doLogout("media_logout_and_relogin");
										}
									} else {
										USER_IS_NOT_AUTHENTICATED_NEED_CREDENTIALS = false;
										mLog.e(TAG, "Returning success ");
										if (iAuthInterface != null) {
											iAuthInterface.success();
										}
									}
									// The parsed object is added under signupObj to the extras map
									// read from the token result.
									extras.put("signupObj", signUpObj);
								}
							} else {
								// A non-zero summary code reports failure(0); exceptions anywhere
								// in the summary path are printed and the token result is still
								// validated and returned below.
								if (iAuthInterface != null) {
									iAuthInterface.failure(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (result.getCode() == 3) {
					Integer errorCode = 0;
					if (result.getData() instanceof Integer) {
						errorCode = (Integer) result.getData();
					}
					if (iAuthInterface != null) {
						USER_IS_NOT_AUTHENTICATED_NEED_CREDENTIALS = true;
						iAuthInterface
								.failure(37);
					}
					if (errorCode == 44) {
						mLog.e(TAG,"GetTokens Response USER_CHANGED");
						launchUserChangeActivity();
						return null;
					}
					if (errorCode == 37) {
						mLog.e(TAG," GetTokens Response SAM_AUTH_CREDENTIALS_REQUIRED");
						launchWifiActivity();
						return null;
					}
				}
				isValidResult(result);
				return result;
			}
		} catch (RemoteException e) {
			throw new NabException(e);
		} finally {
			isSyncOpInProgress = false;
		}
    }

    /**
     * Broadcasts the package's LOGOUT action with this app's signature bytes under cert_bytes; a
     * non-null action name becomes a boolean extra set to true, so doLogout("standalone_logout")
     * adds standalone_logout=true.
     */
    void doLogout(final String action) {
        final PackageSignatureHelper signatureHelper = mPackageSignatureHelperProvider.get();
		final byte[] signature = signatureHelper.getSignatureBytes();
		String logoutAction = mPackageNameHelper.getPackageName() + ".LOGOUT";
		Intent intent = new Intent(logoutAction);
		intent.putExtra("cert_bytes", signature);
		if (action != null) {
			intent.putExtra(action, true);
		}
		sendBroadcast(intent);
	}

    /**
     * Reads the logout boolean from ch_prefs, false when absent; getAppTokens uses it to avoid
     * sending a second standalone logout.
     */
    public boolean hasTheUserBeenLoggedOut() {
    	SharedPreferences preferences = getApplicationContext().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("logout", false);
    }
    
    /**
     * Does nothing when the delayed_activity resource is true; otherwise opens the package's
     * wifilogin screen in a new task, clearing activities above an existing instance and asking it
     * to use its default result handler.
     */
    void launchWifiActivity() {
        boolean isDelayeddActivity = getApplicationContext().getResources().getBoolean(R.bool.delayed_activity);
        if (!isDelayeddActivity) {
            String action = mPackageNameHelper.getPackageName() + ".wifilogin";
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("use_def_res_handler", true);
            getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Runs GET_CLOUD_CONTACTS without an observer; whatever the remote operation produced is in
     * the returned OperationResult, or null after a failed token refresh.
     */
    @Override
    public OperationResult getCloudContacts(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_CLOUD_CONTACTS);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In Cloud contacts, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_CLOUD_CONTACTS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs UPDATE_CLOUD_CONTACT with the caller's map passed through unchanged as the remote
     * request parameters.
     */
    @Override
    public OperationResult updateCloudContacts(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.UPDATE_CLOUD_CONTACT);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In Update CloudContacts, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.UPDATE_CLOUD_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_END_POINT_DETAIL; only code-3 results throw, so a result with another non-zero code
     * is returned to the caller to inspect.
     */
    @Override
    public OperationResult doGetEndpointDetails(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_END_POINT_DETAIL);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In Update CloudContacts, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_END_POINT_DETAIL);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs DELETE_END_POINT_DETAIL with no observer; a RemoteException is wrapped in NabException
     * without going through the retry handler.
     */
    @Override
    public OperationResult doDeleteEndpointDetails(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.DELETE_END_POINT_DETAIL);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doDeleteEndpointDetails, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.DELETE_END_POINT_DETAIL);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs BUDDY_SET_PREFERENCE; a token error triggers one refresh and one retry of this same
     * request with the same map.
     */
    @Override
    public OperationResult setBuddyPreference(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In setBuddyPreference");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.BUDDY_SET_PREFERENCE);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In setBuddyPreference, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.BUDDY_SET_PREFERENCE);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs BUDDY_GET_PREFERENCE; the in-progress flag is cleared in finally even when a retry
     * throws.
     */
    @Override
    public OperationResult getBuddyPreference(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In getBuddyPreference");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.BUDDY_GET_PREFERENCE);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In getBuddyPreference, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.BUDDY_GET_PREFERENCE);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs SET_PROFILE_CONTACT, which performServiceOperation maps to the remote doModifyProfile.
     */
    @Override
    public OperationResult modifyProfileContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In modifyProfileContact");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.SET_PROFILE_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In modifyProfileContact, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.SET_PROFILE_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs SET_PROFILE_VIEW_CONTACT, mapped to the remote doModifyProfileView.
     */
    @Override
    public OperationResult modifyProfileViewContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In SET_PROFILE_VIEW_CONTACT");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.SET_PROFILE_VIEW_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In SET_PROFILE_VIEW_CONTACT, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.SET_PROFILE_VIEW_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_PROFILE_CONTACT, mapped to the remote doGetProfile; the result is returned as is
     * when isValidResult does not throw.
     */
    @Override
    public OperationResult getProfileContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In GET_PROFILE_CONTACT");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_PROFILE_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GET_PROFILE_CONTACT, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_PROFILE_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_PROFILE_VIEW_CONTACT, mapped to the remote doGetProfileView.
     */
    @Override
    public OperationResult getProfileViewContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In GET_PROFILE_VIEW_CONTACT");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_PROFILE_VIEW_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GET_PROFILE_VIEW_CONTACT, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_PROFILE_VIEW_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs MODIFY_BUDDY_STATUS, mapped to the remote doModifyBuddies.
     */
    @Override
    public OperationResult modifyBuddiesStatus(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In modifyBuddiesStatus");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.MODIFY_BUDDY_STATUS);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GET_PROFILE_CONTACT, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.MODIFY_BUDDY_STATUS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs SET_DEFAULT_PROFILE, which performServiceOperation sends to the same remote call as
     * modifyProfileViewContact.
     */
    @Override
    public OperationResult setDefaultProfile(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In modifyBuddiesStatus");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.SET_DEFAULT_PROFILE);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GET_PROFILE_CONTACT, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.SET_DEFAULT_PROFILE);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_BUDDIES with no observer; on unauthorized codes 25 or 3001 the handler may open the
     * login screen and return null.
     */
    @Override
    public OperationResult getBuddies(Map<String, Object> configurationMap) throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In getBuddies");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_BUDDIES);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In getBuddies, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_BUDDIES);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_ACCOUNT_MDN_LIST, mapped to the remote doGetAccountMDN.
     */
    @Override
    public OperationResult getAccountMDNList(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In getBuddies");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_ACCOUNT_MDN_LIST);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In Account Mdn, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_ACCOUNT_MDN_LIST);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Returns true only when doUpdatesCheck hands back a code-3 result with data 14, which happens
     * for foreground checks after the update screen opens. With fromBackground true the same case
     * shows a notification and throws NabException(14) instead.
     */
    @Override
    public boolean checkForUpgrade(boolean fromBackground) throws NabException {
        Map<String, Object> configurationMap = new HashMap<String, Object>();
        if (fromBackground) {
            configurationMap.put("backgroundcheckupdate", fromBackground);
        }
        OperationResult result = doUpdatesCheck(configurationMap, null);
        return (result != null && result.getCode() == 3 && result.getData() != null
                && (Integer) result.getData() == 14);
    }

    /**
     * Runs GET_ALERTS; initiateSyncNow calls it with a null map and observer and reads an Integer
     * alert count from the result data.
     */
    @Override
    public OperationResult doCheckAlerts(Map<String, Object> configurationMap, IOperationObserver observer)
            throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_ALERTS);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GET_ALERTSss, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_ALERTS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }
    
    /**
     * Runs ADD_GROUPS, mapped to the remote doGroupsAdd.
     */
    @Override
    public OperationResult doGroupsAdd(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGroupsAdd");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.ADD_GROUPS);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGroupsAdd, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.ADD_GROUPS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }
    
    /**
     * Runs ADD_GROUP_CONTACT, mapped to the remote doGroupsAddContact.
     */
    @Override
    public OperationResult doGroupsAddContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGroupsAddContact");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.ADD_GROUP_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGroupsAddContact, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.ADD_GROUP_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }
    
    /**
     * Runs DELETE_GROUP_CONTACT, mapped to the remote doGroupsDeleteContact.
     */
    @Override
    public OperationResult doGroupsDeleteContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGroupsDeleteContact");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.DELETE_GROUP_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGroupsDeleteContact, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.DELETE_GROUP_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs DELETE_GROUPS, mapped to the remote doGroupsDelete.
     */
    @Override
    public OperationResult doGroupsDelete(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGroupsDelete");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.DELETE_GROUPS);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGroupsDelete, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.DELETE_GROUPS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }
    
    /**
     * Runs MODIFY_CLOUD_CONTACT, mapped to the remote doModifyCloudContact.
     */
    @Override
    public OperationResult doModifyCloudContact(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doModifyCloudContact");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.MODIFY_CLOUD_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doModifyCloudContact, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.MODIFY_CLOUD_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }
    
    /**
     * Runs GET_GROUPS, mapped to the remote doGetGroups.
     */
    @Override
    public OperationResult doGetGroups(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGetGroups");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.GET_GROUPS);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGetGroups, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_GROUPS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs DOWNLOAD_SHARE_CONTACT, mapped to the remote doDownloadShareContacts.
     */
    @Override
    public OperationResult doDownloadShareContacts(Map<String, Object> configurationMap)
            throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doDownloadShareContacts");
            ret = performServiceOperation(configurationMap, null,
                    SyncServiceOperationType.DOWNLOAD_SHARE_CONTACT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doDownloadShareContacts, exception code is: %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.DOWNLOAD_SHARE_CONTACT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * True only while initiateSyncNow is between its first statement and its finally block.
     */
    @Override
    public boolean isSyncingContacts() {
        return isSyncingContacts;
    }

    /**
     * Void REMOVE_ACCOUNT_ASSOSIATION wrapper; like applySettings, a successful retry's result is
     * dropped.
     */
    @Override
    public void removeAccountAssociation(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        try {
            OperationResult operationResult = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.REMOVE_ACCOUNT_ASSOSIATION);

            isValidResult(operationResult);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In RemoveAccountAssociation, exception code is : %d", e.getErrorCode());
            handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.REMOVE_ACCOUNT_ASSOSIATION);
        } finally {
            isSyncOpInProgress = false;
        }
    }

    /**
     * Maps to the remote doProvision. The provisioning flows in onStartCommand and
     * huxPostUpdateCheck call it from AsyncTask background threads because it blocks.
     */
    @Override
    public OperationResult createAccount(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.CREATE_ACCOUNT);
            isValidResult(ret);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In CreateAccount, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.CREATE_ACCOUNT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Void CREATE_ASSOSIATE_TOKEN wrapper with the caller's observer attached.
     */
    @Override
    public void createAssociateAccountToken(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        try {
            OperationResult operationResult = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.CREATE_ASSOSIATE_TOKEN);

            isValidResult(operationResult);

        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In CreateAssosiateToken, exception code is : %d", e.getErrorCode());
            handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.CREATE_ASSOSIATE_TOKEN);
        } finally {
            isSyncOpInProgress = false;
        }

    }

    /**
     * Runs DEDUPE with no observer, mapped to the remote doDedupe.
     */
    @Override
    public OperationResult deDupe(Map<String, Object> configurationMap) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, null, SyncServiceOperationType.DEDUPE);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In Dedupe, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.DEDUPE);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Unlike getAppTokens, runs GET_TOKENS through the generic path, so token errors go to
     * handleOperationException, which itself calls getAppTokens before retrying.
     */
    @Override
    public OperationResult getTokens(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_TOKENS);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In GetTokens, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_TOKENS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs VALIDATE_MDN with the caller's observer attached to the operation.
     */
    @Override
    public OperationResult validateMdn(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.VALIDATE_MDN);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In validate MDN, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.VALIDATE_MDN);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs VALIDATE_PROFILE_MDN, mapped to the remote doValidateProfileMDN.
     */
    @Override
    public OperationResult validateProfileMdn(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.VALIDATE_PROFILE_MDN);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In validate MDN, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.VALIDATE_PROFILE_MDN);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_ACCOUNT_SUMMARY; getAppTokens and getAccountSummaryAsyncTask both read its extras
     * to build sign-up details or the email setting.
     */
    @Override
    public OperationResult getAccountSummary(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_ACCOUNT_SUMMARY);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In getAccountSummary, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_ACCOUNT_SUMMARY);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs UPDATE_ACCOUNT with the caller's observer attached.
     */
    @Override
    public OperationResult updateAccount(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.UPDATE_ACCOUNT);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In updateAccount, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.UPDATE_ACCOUNT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_LAST_SYNC_STATUS with the caller's observer attached.
     */
    @Override
    public OperationResult doGetLastSyncStatus(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGetLastSyncStatus");
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_LAST_SYNC_STATUS);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGetLastSyncStatus, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_LAST_SYNC_STATUS);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Runs GET_END_POINT, mapped to the remote doGetEndpoints.
     */
    @Override
    public OperationResult doGetEndpoints(Map<String, Object> configurationMap,
            IOperationObserver observer) throws NabException {
        OperationResult ret = null;
        try {
            mLog.e(TAG, "In doGetLastSyncStatus");
            ret = performServiceOperation(configurationMap, observer,
                    SyncServiceOperationType.GET_END_POINT);
            isValidResult(ret);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (NabException e) {
            mLog.e(TAG, "In doGetLastSyncStatus, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, observer,
                    SyncServiceOperationType.GET_END_POINT);
        } finally {
            isSyncOpInProgress = false;
        }
        return ret;
    }

    /**
     * Recovery step shared by the operation wrappers. Returns the retried result, null when no
     * retry was possible, or rethrows; a second failure during the retry is thrown by
     * isValidResult straight to the caller, so each operation is retried at most once here.
     */
    private OperationResult handleOperationException(NabException nabException,
            Map<String, Object> configurationMap, IOperationObserver observer,
            SyncServiceOperationType syncServiceOperationType) throws NabException {
        OperationResult ret = null;
        // Codes 10006, 433 and 434 refresh tokens with getAppTokens(null, null) and, only if that
        // returns code 0, run the same operation with the same map and observer again; a null or
        // failed token result leaves ret null.
        if ((nabException.getErrorCode() == 10006)
                || (nabException.getErrorCode() == 433)
                || (nabException.getErrorCode() == 434)) {

        	/*
             * Retry the operation after getting new tokens when the token has expired.
             */
            OperationResult getTokenResult = getAppTokens(null, null);
            if (getTokenResult != null && getTokenResult.getCode() == 0) {
                try {
                    ret = performServiceOperation(configurationMap, observer, syncServiceOperationType);
                    isValidResult(ret);
                } catch (RemoteException e) {
                    throw new NabException(e);
                }
            }
        } else if ((nabException.getErrorCode() == 25)
                || (nabException.getErrorCode() == 3001)) {
            mLog.e(TAG, "In handleOperationException  SYNC_UNAUTHORIZED_ERROR : %d",
                    nabException.getErrorCode());
            cancelOngoingSyncOp();
            boolean isDelayedActivity = getApplicationContext().getResources().getBoolean(
                    R.bool.delayed_activity);

            if (isDelayedActivity) {
                /*
                 * Retry the operation after getting new tokens.
                 */
                OperationResult result = getAppTokens(null, null);
                if (result != null && result.getCode() == 0) {
                    try {
                        ret = performServiceOperation(configurationMap, observer, syncServiceOperationType);
                        isValidResult(ret);
                    } catch (RemoteException e) {
                        throw new NabException(e);
                    }
                }
            } else {
                String action = mPackageNameHelper.getPackageName() + ".wifilogin";
                Intent intent = new Intent(action);
                intent.putExtra("service_call", NabActions.SYNCHRONIZE.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        } else {
            // Any other code is rethrown unchanged, with its original message.
            throw nabException;
        }
        return ret;
    }

    /**
     * Selects the remote call for the operation type, attaches the observer, which may be null,
     * records the operation for cancelOngoingSyncOp, sets isSyncOpInProgress and blocks in join
     * until the result arrives. It never clears isSyncOpInProgress; every caller does so in its
     * finally block.
     */
    private OperationResult performServiceOperation(Map<String, Object> configurationMap,
            IOperationObserver observer, SyncServiceOperationType syncServiceOperationType)
            throws RemoteException, NabException {
        if (!ServiceRef.isMarked()) {
            initNabSyncManager();
        }
        // Each call starts and joins its own operation; the field only keeps the latest for cancel.
        // Two threads sharing the field would join one operation, whose end wakes only one of them.
        IOperation cOperation = null;

        // Each case forwards the caller's map unchanged to its remote method; SYNC_NOW alone also
        // passes a progress listener.
        switch (syncServiceOperationType) {
            case SYNC_NOW:
                SyncProgressListener syncProgressListener = new SyncProgressListener();
                cOperation = ServiceRef.getReference().doSynchronize(configurationMap,
                        syncProgressListener);
                break;
            case DO_UPDATES_CHECK:
                cOperation = ServiceRef.getReference().doCheckUpdates(configurationMap);
                break;
            case PREPARE_ROLL_BACK:
                cOperation = ServiceRef.getReference().doPrepareRollback(configurationMap);
                break;
            case APPLY_ROLLBACK:
                cOperation = ServiceRef.getReference().doApplyRollback(configurationMap);
                break;
            case APPLY_SETTINGS:
                cOperation = ServiceRef.getReference().doApplySettings(configurationMap);
                break;
            case RESET_APP:
                cOperation = ServiceRef.getReference().doResetApp(configurationMap);
                break;
            case REMOVE_ACCOUNT_ASSOSIATION:
                cOperation = ServiceRef.getReference().doRemoveAccountAssociation(configurationMap);
                break;
            case CREATE_ACCOUNT:
                cOperation = ServiceRef.getReference().doProvision(configurationMap);
                break;
            case CREATE_ASSOSIATE_TOKEN:
                cOperation = ServiceRef.getReference().doCreateAssociateAccountToken(
                        configurationMap);
                break;
            case DEDUPE:
                cOperation = ServiceRef.getReference().doDedupe(configurationMap);
                break;
            case GET_TOKENS:
                cOperation = ServiceRef.getReference().doGetTokens(configurationMap);
                break;
            case UPDATE_ACCOUNT:
                cOperation = ServiceRef.getReference().doUpdateAccount(configurationMap);
                break;
            case GET_ACCOUNT_SUMMARY:
                cOperation = ServiceRef.getReference().doGetAccountSummary(configurationMap);
                break;
            case VALIDATE_MDN:
                cOperation = ServiceRef.getReference().doValidateMDN(configurationMap);
                break;
            case VALIDATE_PROFILE_MDN:
                cOperation = ServiceRef.getReference().doValidateProfileMDN(configurationMap);
                break;
            case GET_LAST_SYNC_STATUS:
                cOperation = ServiceRef.getReference().doGetLastSyncStatus(configurationMap);
                break;
            case GET_END_POINT:
                cOperation = ServiceRef.getReference().doGetEndpoints(configurationMap);
                break;
            case GET_END_POINT_DETAIL:
                cOperation = ServiceRef.getReference().doGetEndpointDetails(configurationMap);
                break;
            case DELETE_END_POINT_DETAIL:
                cOperation = ServiceRef.getReference().doDeleteEndpointDetails(configurationMap);
                break;
            case GET_GOOGLE_ENDPOINT:
                cOperation = ServiceRef.getReference().doGetGoogleEndpoint(configurationMap);
                break;
            case DELETE_GOOGLE_ENDPOINT:
                cOperation = ServiceRef.getReference().doDeleteGoogleEndpoint(configurationMap);
                break;
            case GET_CLOUD_CONTACTS:
                cOperation = ServiceRef.getReference().doGetCloudContacts(configurationMap);
                break;
            case GET_BUDDIES:
                cOperation = ServiceRef.getReference().doGetBuddies(configurationMap);
                break;
            case MODIFY_BUDDY_STATUS:
                cOperation = ServiceRef.getReference().doModifyBuddies(configurationMap);
                break;

            case GET_PROFILE_CONTACT:
                cOperation = ServiceRef.getReference().doGetProfile(configurationMap);
                break;

            case SET_PROFILE_CONTACT:
                cOperation = ServiceRef.getReference().doModifyProfile(configurationMap);
                break;

            case BUDDY_GET_PREFERENCE:
                cOperation = ServiceRef.getReference().doGetBuddyPreference(configurationMap);
                break;

            case BUDDY_SET_PREFERENCE:
                cOperation = ServiceRef.getReference().doModifyBuddyPreference(configurationMap);
                break;
            case UPDATE_CLOUD_CONTACT:
                cOperation = ServiceRef.getReference().doUpdateCloudContacts(configurationMap);
                break;
            case GET_ALERTS:
                cOperation = ServiceRef.getReference().doGetAlerts(configurationMap);
                break;
            case ADD_GROUPS:
                cOperation = ServiceRef.getReference().doGroupsAdd(configurationMap);
                break;
                
            case ADD_GROUP_CONTACT:
                cOperation = ServiceRef.getReference().doGroupsAddContact(configurationMap);
                break;
                
            case DELETE_GROUP_CONTACT:
                cOperation = ServiceRef.getReference().doGroupsDeleteContact(configurationMap);
                break;
                
            case DELETE_GROUPS:
                cOperation = ServiceRef.getReference().doGroupsDelete(configurationMap);
                break;
            case MODIFY_CLOUD_CONTACT:
                cOperation = ServiceRef.getReference().doModifyCloudContact(configurationMap);
                break;
            case GET_GROUPS:
                cOperation = ServiceRef.getReference().doGetGroups(configurationMap);
                break;
    		case DOWNLOAD_SHARE_CONTACT:
                cOperation = ServiceRef.getReference().doDownloadShareContacts(configurationMap);
                break;
                 case GET_ACCOUNT_MDN_LIST:
                cOperation = ServiceRef.getReference().doGetAccountMDN(configurationMap);
                break;    
           
           case GET_SHARED_CONTACT_OR_GROUP:
           			cOperation = ServiceRef.getReference().doGetSharedContact(configurationMap);
           		    break;
           		    
           case SET_PROFILE_VIEW_CONTACT:
           		cOperation = ServiceRef.getReference().doModifyProfileView(configurationMap);
           		break;
           		
           case GET_PROFILE_VIEW_CONTACT:
           		cOperation = ServiceRef.getReference().doGetProfileView(configurationMap);
           		break;		    

           case SET_DEFAULT_PROFILE:
                // Saving a view as the profile makes it the default one.
                cOperation = ServiceRef.getReference().doModifyProfileView(configurationMap);
                break;
           		    
           default:
                break;
        }
        // The observer is attached before start so it is in place for the whole operation.
        cOperation.setObserver(observer);
        this.cOperation = cOperation;
        isSyncOpInProgress = true;
        cOperation.start();
        return cOperation.join();
    }

    /**
     * Codes 0 and 2 return true; a null result or any code other than 0, 2 or 3 returns false
     * without throwing. Code 3 always throws: null data gives NabException(11), 3003 with an
     * exception carrying a message keeps that message, and anything else throws the data as the
     * error code. Example: code 3 with data 433 throws NabException(433), which
     * handleOperationException answers with a token refresh.
     */
    private boolean isValidResult(OperationResult operationResult) throws NabException {
        boolean isSuccess = false;
        if (operationResult != null) {
            switch (operationResult.getCode()) {
                case 0:
                    isSuccess = true;
                    break;

                case 2:
                    isSuccess = true;
                    break;
                case 3:
                    // The data must be an Integer for code 3; any other type fails this cast with
                    // ClassCastException.
                    Integer errorInt = (Integer) operationResult.getData();
                    if (errorInt == null) {
                        throw new NabException(11);
                    } else {
                        // The 3003 path also requires non-null extras, and the stored exception's
                        // message replaces the default one only when it is non-null.
                        if (errorInt == 3003
                                && operationResult.getExtras().containsKey("exception")) {
                            Exception exception = (Exception) operationResult.getExtras()
                                    .get("exception");
                            if (exception.getMessage() != null) {
                                throw new NabException(exception.getMessage(), errorInt);
                            }
                        }

                        throw new NabException(errorInt);
                    }
                default:
                    break;
            }
        }
        return isSuccess;
    }

    /**
     * Opens the package's userChanged screen in a new task; getAppTokens uses it when the token
     * call reports error 44.
     */
    private void launchUserChangeActivity() {
        String action = mPackageNameHelper.getPackageName() + ".userChanged";
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * The intent comes from the token result's RILIntent extra; setFlags replaces its existing
     * flags with NEW_TASK because the start comes from a service.
     */
    private void launchJioLogin(Intent loginIntent) {
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(loginIntent);

    }

    /**
     * Wraps the pending intent from the RILPendingIntent extra in an activity intent with a fixed
     * action, so the receiving screen gets it under the PendingIntent extra.
     */
    private void launchJioDownload(PendingIntent downloadIntent) {
        Intent intent = new Intent("com.bridato.syncdrive.android.Mhood");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PendingIntent", downloadIntent);
        getApplicationContext().startActivity(intent);
    }

	/**
	 * Reads the sas_notification_enabled boolean resource each time it is called.
	 */
	final boolean isSasNotificationEnabled() {
		boolean isSasNotificationEnabled = getResources().getBoolean(
				R.bool.sas_notification_enabled);
		return isSasNotificationEnabled;
	}

	/**
	 * Runs GET_SHARED_CONTACT_OR_GROUP, mapped to the remote doGetSharedContact, with the same
	 * handler-based recovery as the other wrappers.
	 */
	@Override
	public OperationResult doGetSharedContact(Map<String, Object> configurationMap) throws NabException {
		OperationResult ret = null;
		try {
			ret = performServiceOperation(configurationMap, null,
					SyncServiceOperationType.GET_SHARED_CONTACT_OR_GROUP);
			isValidResult(ret);
		} catch (RemoteException e) {
			throw new NabException(e);
		} catch (NabException e) {
			mLog.e(TAG, "In GetSharedContact, exception code is : %d", e.getErrorCode());
            return handleOperationException(e, configurationMap, null,
                    SyncServiceOperationType.GET_SHARED_CONTACT_OR_GROUP);
		} finally {
			isSyncOpInProgress = false;
		}
		return ret;
	}
	
}
