/*
 * Shared base for the content-transfer screens. onCreate injects the dependencies, keeps the
 * screen on and installs a custom action bar. onResume and onPause report screen entry and exit to
 * the data collection record under the subclass's log tag. In the standalone build, onResume also
 * either marks the application RUNNING or, when an exit is pending, finishes the screen. The class
 * also manages one progress dialog at a time, wraps Wi-Fi lookups and the removal of saved
 * networks, and maps sync type keys to labels and icons. It fills the device, network, location
 * and crash fields of the data collection and sends every error notification to a warning
 * activity.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.minonia.p2p.containers.datacollector.IDataCollectionConstants;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.minonia.config.SettingsLoader;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.location.GeoInformation;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.p2p.containers.datacollector.Errors;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.util.Log;

import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Subclasses must supply getLogTag. Of the ErrorListener callbacks here, onError ignores its
 * reason, and each show* notification opens a warning screen.
 */
public abstract class MctBaseActivity extends RootActivity implements ActionBarSherlock.OnActionModeFinishedListener, ActionBarSherlock.OnActionModeStartedListener, ErrorListener, IDataCollectionConstants {

    /**
     * Fixed tag for the Wi-Fi, app version and device-check logs, unlike the per-screen tag from
     * getLogTag.
     */
    static final String TAG = MctBaseActivity.class.getSimpleName();

    /**
     * Set only by onCreateWithFirstFlag, from its first argument.
     */
    private boolean firstLaunch;

    /**
     * One dialog reference per activity. showProgressDialog replaces it and dismissProgressDialog
     * nulls it, so the setProgressMessage methods do nothing while no dialog is showing.
     */
    private ProgressDialog progressDialog;

    @Inject
    protected NabUtil mNabUtil;

    @Inject
    protected Log mLog;

    @Inject
    protected TelephonyManager mTelephonyManager;

    @Inject
    protected TelephonyState mTelephonyState;

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    MobileContentTransfer mobileContentTransfer;

    @Inject
    MobileContentTransferUtils mobileContentTransferUtils;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    DataCollectionWrapper dataCollectionWrapper;

    @Inject
    UncaughtExceptionHelper mUncaughtExceptionHelper;

    @Inject
    SettingsLoader mJustOnceInTheWholeApplication;

    @Inject
    protected NetworkValidator mNetworkValidator;

    @Inject
    ConnectivityManager mConnectivityManager;

    /**
     * Its toString is both the log tag and the page name passed to setScreenEntered and
     * setScreenExited, so it must not return null.
     */
    protected abstract Object getLogTag();

    @Override
    protected void onResume() {

        mLog.log(getLogTag().toString(), "%s.onResume", getClass().getName());

        super.onResume();

        // Only the standalone build manages application state here. Otherwise onResume only logs
        // and records the screen entry.
        if (getResources().getBoolean(R.bool.mct_standalone_app)) {
            // If the app is already EXITING or an exit was requested, this screen closes instead
            // of marking the app RUNNING.
            if (mApiConfigManager.getApplicationState() != ApplicationState.EXITING && !mApiConfigManager.isExitRequested()) {
                mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
            } else {
                mLog.log(getLogTag().toString(), "%s.finishAllActivities: state=%s", getClass().getName(), mApiConfigManager.getApplicationState());
                mLog.log(getLogTag().toString(), "stacktrace(for debug): %s",  android.util.Log.getStackTraceString(new Exception()));
                // State stays EXITING, so every later resume in the standalone build takes this
                // branch again. The isFinishing check keeps finish from being called twice.
                setExited(true);
                mApiConfigManager.setApplicationState(ApplicationState.EXITING);
                if (!isFinishing()) {
                    finish();
                }
                Runtime.getRuntime().gc();
            }
        }

        // Runs in both branches, pairing with the setScreenExited call that onPause makes with the
        // same tag.
        dataCollectionWrapper.getDataCollection().getPages().setScreenEntered(getLogTag().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataCollectionWrapper.getDataCollection().getPages().setScreenExited(getLogTag().toString());
    }

    protected final void startActivityOfClass(final Class<?> activityClass) {
        mLog.log(getLogTag().toString(), activityClass.toString() + " started");
        startActivity(createIntentForClass(activityClass));
    }

    protected final Intent createIntentForClass(final Class<?> activityClass) {
        return new Intent(this, activityClass);
    }

    /**
     * Resolves the string and updates the open dialog. Does nothing when no dialog is showing or
     * the lookup returns null.
     */
    public final void setProgressMessageRes(final int messageId) {
        if (progressDialog != null) {
            final String message = getString(messageId);
            if (message != null) {
                progressDialog.setMessage(message);
            }
        }
    }

    public final void setProgressMessage(final String message) {
        if (progressDialog != null) {
            if (message != null) {
                progressDialog.setMessage(message);
            }
        }
    }

    /**
     * Unlike setProgressMessageRes, this builds and shows a new dialog through showProgressDialog.
     */
    public final void showProgressDialogRes(final int messageId) {
        final String message = getString(messageId);
        if (message != null) {
            showProgressDialog(message);
        }
    }

    /**
     * Returns the current SSID with its quotes stripped, e.g. "Home" becomes Home. Any exception,
     * such as a null connection info, is logged and the empty string is returned.
     */
    protected final String getConnectedSsid() {
        String ssid = "";
        try {
            final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            ssid = wm.getConnectionInfo().getSSID().replace("\"", "");
        } catch (Exception e) {
            mLog.error(TAG, "getConnectedSSid", e);
        }
        return ssid;
    }

    /**
     * Disables and then removes each saved Wi-Fi configuration whose SSID is in routersList. A
     * null or empty list, or a null saved-network list, leaves everything unchanged.
     */
    protected final void forgetWhitelistedNetworks2(final RoutersList routersList) {
        if (routersList != null) {
            if (!routersList.isEmpty()) {
                final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                final List<WifiConfiguration> savedNetworks = wifiManager.getConfiguredNetworks();
                if (savedNetworks != null) {
                    final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
                    for (final WifiConfiguration savedNetwork : savedNetworks) {
                        // Each saved configuration is wrapped in an AccessPoint, and the SSID and
                        // network id used below come from that wrapper.
                        final AccessPoint savedNetworkAp = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getPreferences(), isTablet, savedNetwork);
                        if (routersList.contains(savedNetworkAp.getSsid())) {
                            wifiManager.disableNetwork(savedNetworkAp.getNetworkId());
                            wifiManager.removeNetwork(savedNetworkAp.getNetworkId());
                            mLog.log(TAG, "forgetWhitelistedNetworks(): ssid: %s, networkId: %d", savedNetworkAp.getSsid(), savedNetworkAp.getNetworkId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a spinner dialog that cannot be cancelled and overwrites the reference, so only the
     * latest dialog can be reached by dismissProgressDialog.
     */
    public final void showProgressDialog(final String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Clearing the reference makes later dismiss calls and message updates no-ops.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplication()).inject(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // While an exit is pending, every screen finishes unless its intent carries
        // is_app_entry_activity set to true. Only screens that stay register the receiver.
        if (!intent.getBooleanExtra("is_app_entry_activity", false) && mApiConfigManager.isExitRequested()) {
            finish();
        } else {
            registerReceiver();

            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setHomeButtonEnabled(true);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Runs after either branch and shows only the mct_action_bar custom layout. Home and up
        // display end up off, replacing the up setting made just above.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getSupportActionBar().setCustomView(R.layout.mct_action_bar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Alternate creation path for subclasses that track a first launch. first=true moves the app
     * to STARTING; otherwise the app moves to RUNNING unless this activity was flagged exited. It
     * calls the parent onCreate directly, so it performs no injection here, and mLog must already
     * be set.
     */
    protected void onCreateWithFirstFlag(Bundle savedInstanceState, final boolean first) {
        super.onCreate(savedInstanceState);

        mLog.log(getLogTag().toString(), "%s.onCreate(...,first=%b)", getClass().getName(),
                first);

        firstLaunch = first;

        if (first) {
            mApiConfigManager.setApplicationState(ApplicationState.STARTING);

        }

        if (!getExited() && !first) {
            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the parent tears the activity down.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Writes into the action_bar_title view of the custom action bar layout. Does nothing when
     * there is no support action bar or that view is missing.
     */
    public final void setActionBarTitleRes(final int titleId) {
        if (getSupportActionBar() != null) {
            final TextView textView = (TextView) getWindow().getDecorView().findViewById(R.id.action_bar_title);
            if (textView != null) {
                textView.setText(titleId);
            }
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return true;
    }

    @Override
    protected boolean getInMctActivity() {
        return true;
    }

    @Override
    protected boolean getAllowConnectivityWarnings() {
        return false;
    }

    /**
     * Error reasons are dropped here. A subclass can override this to react to them.
     */
    @Override
    public void onError(String reason) {
    }

    /**
     * Maps a sync type key to its label through nested conditionals. Messages and call logs append
     * a space and the retry suffix when isRetry is true, e.g. messages.sync with isRetry=true
     * gives the messages label, a space, then the suffix. Other keys ignore isRetry. An unknown
     * key returns the literal INVALID_KEY, and a null syncType throws.
     */
    protected final String getSyncTypeLabel(final String syncType, final boolean isRetry) {
        return ((syncType.equals("messages.sync") ? isRetry ? getString(R.string.mct_messages) + " " + getString(R.string.mct_retry_suffix) : getString(R.string.mct_messages) : syncType.equals("contacts.sync") ? getString(R.string.mct_contacts) : syncType.equals("calllogs.sync") ? isRetry ? getString(R.string.mct_call_logs) + " " + getString(R.string.mct_retry_suffix) : getString(R.string.mct_call_logs) : syncType.equals("photos.sync") ? getString(R.string.mct_photos) : syncType
                .equals("videos.sync") ? getString(R.string.mct_videos) : syncType.equals("music.sync") ? getString(R.string.mct_music) : syncType.equals("document.sync") ? getString(R.string.mct_documents) : syncType
                .equals("contacts.sync.nonTransferrable") ? getString(R.string.mct_contacts_non_transferable) : "INVALID_KEY"));
    }

    /**
     * Uses the same keys as getSyncTypeLabel, except that both contacts keys share one icon and
     * the non-transferable key has no separate icon. Unknown keys give 0, so callers can test for
     * 0 before using the result.
     */
    protected static int getSyncTypeIconRes(final String syncType) {
        final int syncTypeIconId;
        if (syncType.equals("messages.sync")) {
            syncTypeIconId = R.drawable.ic_mct_messages;
        } else if (syncType.equals("contacts.sync")
                || syncType.equals("contacts.sync.nonTransferrable")) {
            syncTypeIconId = R.drawable.ic_mct_contacts;
        } else if (syncType.equals("calllogs.sync")) {
            syncTypeIconId = R.drawable.ic_mct_call_logs;
        } else if (syncType.equals("photos.sync")) {
            syncTypeIconId = R.drawable.ic_mct_photos;
        } else if (syncType.equals("videos.sync")) {
            syncTypeIconId = R.drawable.ic_mct_videos;
        } else if (syncType.equals("music.sync")) {
            syncTypeIconId = R.drawable.ic_mct_music;
        } else if (syncType.equals("document.sync")) {
            syncTypeIconId = R.drawable.ic_mct_documents;
        } else {
            syncTypeIconId = 0;
        }

        return syncTypeIconId;
    }

    protected final void setDataCollectionValue(final String productField) {
        dataCollectionWrapper.getDataCollection().getNetworking().setProductField(productField);
    }

    protected final boolean isUserAuthenticated() {
        return mAuthenticationStorage.isAuthenticated();
    }

    /**
     * Returns null for null or empty input; otherwise removes every non-digit, e.g. "(12) 345-678"
     * becomes "12345678".
     */
    protected static String stripNonDigits(final String inputString) {
        return TextUtils.isEmpty(inputString) ? null : inputString.replaceAll("\\D+", "");
    }

    /**
     * While roaming, the result is false and the validator is not consulted; otherwise the
     * validator decides for the given number. The outcome is logged either way.
     */
    protected final boolean isValidNetwork(final String subscriberMdn) {

        boolean returnBoolean;
        if (!mTelephonyState.isRoaming()) {
            returnBoolean = mNetworkValidator.isValidNetwork(subscriberMdn);
        } else {
            mLog.log(getLogTag().toString(), "isValidNetwork: Roaming, returning false");
            returnBoolean = false;
        }

        mLog.log(getLogTag().toString(), "isValidNetwork: %b", returnBoolean);
        return returnBoolean;
    }

    protected final String formatPhoneNumber(final String input) {
        // Formats only non-null input, and only when the format_phone_numbers flag is set.
        // Otherwise the input is returned unchanged, including null.
        return input != null && getResources().getBoolean(R.bool.format_phone_numbers) ? PhoneNumberUtils.formatNumber(input) : input;
    }

    /**
     * Builds an exit confirmation that cannot be cancelled. The positive button shows a short
     * toast and finishes this activity; when finishActivityOnly is false, it first calls
     * SyncDrive.sendExitBroadcast.
     */
    protected final void showExitDialog(final boolean finishActivityOnly) {
        final TextView messageView = new TextView(getApplicationContext());
        messageView.setText(R.string.mct_exit_message);
        messageView.setTextColor(Color.BLACK);
        final NabCustomAlertDialogBuilder builder = new NabCustomAlertDialogBuilder(this);
        builder.setView(messageView);
        builder.setTitle(R.string.mct_exit_title);
        builder.setPositiveButton(R.string.mct_exit_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Exiting", Toast.LENGTH_SHORT).show();
                if (finishActivityOnly) {
                    finish();
                } else {
                    SyncDrive.sendExitBroadcast(MctBaseActivity.this);
                    finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Each setting is read from preferences and falls back to its default string resource. All
     * four are passed with the fixed rid to setupDataCollection, and only then are the device
     * fields filled.
     */
    protected final void enableDataCollection() {
        if (getResources().getBoolean(R.bool.data_collection_enabled)) {
            mLog.d(getLogTag().toString(), "Data collection is enabled");

            final String dcServer = SettingsLoader.getValue(mPreferencesEndPoint.getPreferences(), "dc_server", getResources().getString(R.string.dc_server_default));
            final String dcSchema = SettingsLoader.getValue(mPreferencesEndPoint.getPreferences(), "dc_schema", getResources().getString(R.string.dc_schema_default));
            final String dcSendData = SettingsLoader.getValue(mPreferencesEndPoint.getPreferences(), "dc_sendData", getResources().getString(R.string.dc_send_data_default));
            final String dcOpco = SettingsLoader.getValue(mPreferencesEndPoint.getPreferences(), "dc_opco", getResources().getString(R.string.dc_opco_default));
            final String rid = getResources().getString(R.string.dc_rid);

            mobileContentTransfer.setupDataCollection(true, rid, dcOpco, dcServer, dcSchema, dcSendData);

            applyDataCollectionDeviceSettings();

        } else {
            mLog.d(getLogTag().toString(), "Data collection is disabled");
        }
    }

    /**
     * Copies the SSID (quotes stripped), link speed and RSSI of the current connection into the
     * networking record. If one step throws, the failure is logged and the later fields stay
     * unset.
     */
    protected final void applyDataCollectionWifiSettings() {
        if (getResources().getBoolean(R.bool.data_collection_enabled)) {
            try {
                final WifiInfo connectedWifi = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
                dataCollectionWrapper.getDataCollection().getNetworking().setSsid(connectedWifi.getSSID().replace("\"", ""));
                dataCollectionWrapper.getDataCollection().getNetworking().setLinkSpeed(connectedWifi.getLinkSpeed());
                dataCollectionWrapper.getDataCollection().getNetworking().setRssi(connectedWifi.getRssi());
            } catch (Exception e) {
                mLog.error("applyDataCollectionWifiSettings", "error", e);
            }
        }
    }

    /**
     * Fills the device, additional and application sections of the data collection record, and
     * only when data collection is enabled.
     */
    protected final void applyDataCollectionDeviceSettings() {
        if (getResources().getBoolean(R.bool.data_collection_enabled)) {
            DataCollectorHandler.fillDeviceInfo(dataCollectionWrapper.getDataCollection().getDevice());

            mPreferencesEndPoint.getString("manual_mdn");

            dataCollectionWrapper.getDataCollection().getAdditional().setTimeZone(TimeZone.getDefault().getID());

            // If both build flags are set, standalone wins; if neither is set, the app is marked
            // as the default kind.
            if (getResources().getBoolean(R.bool.mct_standalone_app)) {
                dataCollectionWrapper.getDataCollection().getAdditional().markStandaloneApp();
            } else if (getResources().getBoolean(R.bool.mct_integrated_app)) {
                dataCollectionWrapper.getDataCollection().getAdditional().markIntegratedApp();
            } else {
                dataCollectionWrapper.getDataCollection().getAdditional().markDefaultApp();
            }

            // The version stays empty if the package lookup fails, so setVersion still receives a
            // string.
            String appVersion = "";
            try {
                appVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (final PackageManager.NameNotFoundException e) {
                mLog.error(TAG, "Cannot retrieve version", e);
            }
            mLog.log(TAG, "Data Collection Application version is %s", appVersion);
            dataCollectionWrapper.getDataCollection().getApplication().setVersion(appVersion.toString());

            // Set Geo Token
            final NPValues npValues = dataCollectionWrapper.getDataCollection().getAdditional();
            final GeoInformation geo = new GeoInformation(this);
            // The location is refreshed before the coordinates are read, and both are stored as
            // strings.
            geo.refresh();
            npValues.setLatitude(String.valueOf(geo.getLatitude()));
            npValues.setLongitude(String.valueOf(geo.getLongitude()));

            // Set Network Token
            final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            npValues.setNetworkOperator(telephonyManager.getNetworkOperator());
            npValues.setSimOperator(telephonyManager.getSimOperator());
            npValues.setNetworkName(getString(R.string.dc_network_name));

            // A stored crash report adds error 1003 only once: the containsKey check stops
            // repeated calls from adding it again. The report text itself is only logged.
            final String crashError = mUncaughtExceptionHelper.getCrashReport();
            if (crashError != null) {
                final Errors errors = dataCollectionWrapper.getDataCollection().getErrors();
                if (!errors.getErrorMap().containsKey(1003)) {
                    mLog.log(getLogTag().toString(), "applyCrashError: %s", crashError);
                    errors.addError(1003);
                }
            }
        }
    }

    /**
     * Opens WarningActivity with the roaming title and body in a new task, clearing activities
     * above it and keeping it out of history.
     */
    public final void showRoamingWarning() {
        final Intent warningIntent = new Intent(this, WarningActivity.class);
        warningIntent.putExtra("TITLE_FULL", getResources().getString(R.string.mct_roaming_title));
        warningIntent.putExtra("BODY_FULL", getResources().getString(R.string.mct_roaming_body));
        warningIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(warningIntent);
    }

    /**
     * Connects only when a handler is given and auto connection is enabled. The warning shows only
     * for a non-enforced connect with retryOnFailure set whose result is true, e.g. enforce=false,
     * retryOnFailure=true and a true result.
     */
    protected final void connectAndCheckRoaming(final AutoConnectionHandler autoConnectionHandler, final boolean enforce, final boolean retryOnFailure) {
        if (autoConnectionHandler != null && getResources().getBoolean(R.bool.auto_connection_enabled)) {
            boolean mayBeRoaming = autoConnectionHandler.connect(enforce);
            if (!enforce && retryOnFailure && mayBeRoaming) {
                showRoamingWarning();
            }
        }
    }

    /**
     * All four notification callbacks go through showWarningMessage with the generic warning
     * title. showErrorNotificationForCode formats the code into its message.
     */
    @Override
    public void showNetworkErrorNotification() {
        showWarningMessage(getString(R.string.mct_network_error_message));
    }

    @Override
    public void showServerErrorNotification() {
        showWarningMessage(getString(R.string.mct_server_error_message));
    }

    @Override
    public void showErrorNotificationForCode(final int code) {
        showWarningMessage(getString(R.string.mct_error_code_message, code));
    }

    @Override
    public void showNotEnoughSpaceWarning() {
        showWarningMessage(getString(R.string.mct_not_enough_space_message));
    }

    protected final void showWarningMessage(final String message) {
        showWarningActivity2(getString(R.string.warning_title), message);
    }

    /**
     * The activity is started from the application context, which Android allows only with
     * FLAG_ACTIVITY_NEW_TASK. The other flags match showRoamingWarning.
     */
    protected final void showWarningActivity2(final String title, final String message) {
        final Intent intent = new Intent(getApplicationContext(), WarningActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);

    }

    /**
     * Compares the lowercased Build.MANUFACTURER with a fixed name. Any exception is logged and
     * the method returns false.
     */
    protected final boolean isAmazonDevice() {
        boolean isAmazon = false;

        try {
            String deviceMfacturer = Build.MANUFACTURER;
            isAmazon = deviceMfacturer.toLowerCase().equals("amazon");
            mLog.log(TAG, "Device is " + (isAmazon ? "" : "not ") + "Amazon");
        } catch (Exception e) {
            mLog.log(TAG, "IsAmazon error", e);
        }

        return isAmazon;
    }
}
