/*
 * Hosts the stand-alone home screen: onCreate wires up the sync-all-now menu helper, shows the
 * slides fragment, and starts the first Nab service calls and the first-run backup. Service calls
 * go through nabSyncServiceHandler, which reports back through onNabCallSuccess and onNabCallFail.
 * lastServiceCall records the latest call, so a WifiLogin screen opened on failure can name it and
 * onActivityResult can replay it. The Google re-auth path starts in onReady and opens
 * GoogleAuthLogin through launchUrl. onActivityResult then turns its result code into endpoint
 * settings and either a backup or an error dialog. A local broadcast receiver, registered in
 * onResume and unregistered in onDestroy, finishes the activity.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.fragments.StandAloneSlidesHomeScreenFragment;
import com.bridato.syncdrive.android.ui.gui.widget.QuickStartView;
import com.bridato.syncdrive.android.ui.nab.GoogleAuthLogin;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper$ShowDialog;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Acts as the Nab result handler for its own service handler and as the ShowDialog target of the
 * sync-all-now helper; onCreate passes itself to both.
 */
public final class StandAloneMainMenuActivity extends BaseActivity implements Constants, NabResultHandler,
        SyncAllNowMenuHelper$ShowDialog {

    /**
     * Holds the onCreate bundle only while onCreate runs, since it is reset to null at the end of
     * that method.
     */
    private Bundle savedState;

    /**
     * Stays null when the layout has no fragment container or the restored fragment has another
     * type, which is why onResume checks it.
     */
    private StandAloneSlidesHomeScreenFragment homeScreenFragment;

    /**
     * Created in onCreate with this activity as its result handler. It stays null if onCreate
     * skips setup because getExited() is true.
     */
    private NabSyncServiceHandler nabSyncServiceHandler;

    @Inject
    NabUtil mNabUtil;

    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    /**
     * Set before each service call and before Google re-auth. The failure paths send its name to
     * WifiLogin, and onActivityResult accepts a Google auth result only when it equals
     * GET_GOOGLE_ENDPOINT. It is null until the first call.
     */
    NabActions lastServiceCall = null;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.stand_alone_main_menu, menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (homeScreenFragment != null) {
            homeScreenFragment.refreshSlides();
        }
        // Registered on every resume but unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        mSyncAllNowMenuHelper.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // The helper gets the first chance at every item. On API 11 and later the menu is
        // invalidated, so onPrepareOptionsMenu runs again and updateMenuVisibility reflects the
        // new state.
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        } else if (itemId == R.id.menu_search) {
            // onSearchRequested here only returns false, so this item does nothing, yet the
            // selection still counts as handled.
            onSearchRequested();
        } else if (itemId == R.id.menu_help) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, HelpActivity.class);
            // Tells HelpActivity it was opened from the stand-alone version.
            bundle.putBoolean("is_stand_alone_version", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mLog.d("gui.activities.StandAloneMainMenuActivity", "onCreate start");
        // When the base class reports the activity as exited, all setup is skipped, leaving the
        // service handler and fragment null.
        if (!getExited()) {
            this.mIsStandAloneVersion = true;
            this.savedState = savedInstanceState;
            this.mPreferencesEndPoint.putBoolean("authenticated_once", true);
            // Registers this activity as the helper's dialog target. The preference listener
            // registered here is released in onDestroy.
            this.mSyncAllNowMenuHelper.setDialog(this);
            this.mSyncAllNowMenuHelper.setReady();
            this.mSyncAllNowMenuHelper.registerPreferenceListener();
            setContentView(R.layout.stand_alone_main_menu);
            setActionBarTitle(R.string.main_menu_title);
            // Must be created before the service call below and before any flow started from
            // onReady.
            this.nabSyncServiceHandler = this.mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
            enableSlidingMenu(R.string.sliding_menu_title);
            setTouchModeForSlidingMenu(0);
            QuickStartView quickStartView = (QuickStartView) findViewById(R.id.quick_start_view);
            if (quickStartView != null) {
                quickStartView.setScreen(4);
            }
            // This extra makes the Google confirmation dialog appear at once. It is the same
            // dialog the helper opens through the ShowDialog callback.
            if (getIntent().getBooleanExtra("show_google_confirmation_dialog", false)) {
                onReady();
            }
            if (findViewById(R.id.home_screen_fragment_container) != null) {
                // On a fresh start a new fragment is added. On recreation the FragmentManager has
                // already restored one, so it is looked up instead of adding a second instance.
                if (this.savedState == null) {
                    this.homeScreenFragment = new StandAloneSlidesHomeScreenFragment();
                    Bundle bundle = new Bundle();
                    this.homeScreenFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.home_screen_fragment_container, this.homeScreenFragment).commit();
                } else {
                    Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.home_screen_fragment_container);
                    if (findFragmentById instanceof StandAloneSlidesHomeScreenFragment) {
                        this.homeScreenFragment = (StandAloneSlidesHomeScreenFragment) findFragmentById;
                        this.mLog.d("gui.activities.StandAloneMainMenuActivity", "fragment: %s", this.homeScreenFragment);
                    }
                }
            }
            this.mSyncAllNowMenuHelper.updateBackupState();
            this.mSyncConfigurationPrefHelper.initialize();
            // Starts a chain: a successful GET_CLOUD_CONTACTS leads onNabCallSuccess to request
            // GET_BUDDIES when buddies are enabled.
            if (this.mApiConfigManager.isCloudContactsCheckEnabled()) {
                Map hashMap = new HashMap();
                hashMap.put("group_feature_check", this.mApiConfigManager.getGroupFeatureCheck());
                this.lastServiceCall = NabActions.GET_CLOUD_CONTACTS;
                this.nabSyncServiceHandler.makeServiceCall(NabActions.GET_CLOUD_CONTACTS, hashMap);
            }
            startFirstRunBackup();
            // The logout flag is cleared after use, so this branch runs only once per logout.
            if (this.mBaseActivityUtils.isLoggedIn() && this.mNabUtil.getNabPreferences().getBoolean("logout", false)) {
                SharedPreferences.Editor edit = this.mNabUtil.getNabPreferences().edit();
                edit.putBoolean("logout", false);
                edit.commit();
                startFirstRunBackup();
            }
            // Cleared so the bundle is not held after creation.
            this.savedState = null;
        }
    }

    @Override
    public final void onReady() {
        // OK records GET_GOOGLE_ENDPOINT as the last call, shows a blocking progress dialog and
        // asks the helper for Google re-auth. Cancel only dismisses the dialog.
        this.mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION, getString(R.string.google_confirmation_title), getString(R.string.google_confirmation_message), getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StandAloneMainMenuActivity.this.lastServiceCall = NabActions.GET_GOOGLE_ENDPOINT;
                StandAloneMainMenuActivity.this.progressDialog = new ProgressDialog(StandAloneMainMenuActivity.this);
                // Style 0 is ProgressDialog.STYLE_SPINNER. Making it non-cancelable keeps the user
                // on it while re-auth runs.
                StandAloneMainMenuActivity.this.progressDialog.setProgressStyle(0);
                StandAloneMainMenuActivity.this.progressDialog.setCancelable(false);
                String string = StandAloneMainMenuActivity.this.getActivity().getString(R.string.google_auth_progress_message);
                if (string != null) {
                    StandAloneMainMenuActivity.this.progressDialog.setMessage(string);
                }
                StandAloneMainMenuActivity.this.progressDialog.show();
                StandAloneMainMenuActivity.this.mSyncAllNowMenuHelper.requestGoogleReAuth();
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public final void onFailure() {
        // Marks the backup as running before starting it, in the same order as the Google success
        // path in onActivityResult, which also passes 1.
        this.mSyncAllNowMenuHelper.markBackupRunning();
        this.mSyncUtils.startBackup(getApplicationContext(), 1);
    }

    /**
     * Empty, so the runOnUiThread calls to it in the failure paths change nothing on screen.
     */
    @Override
    public final void hideProgress() {
    }

    @Override
    public final void onDestroy() {
        this.mSyncAllNowMenuHelper.unregisterPreferenceListener();
        // Matches the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        this.mLog.d("gui.activities.StandAloneMainMenuActivity", "onDestroy.called");
        super.onDestroy();
    }

    public final Activity getActivity() {
        return this;
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }

    // Starts the initial backup the first time the home screen is shown.
    private void startFirstRunBackup() {
        // The expression is nonzero only when the preference is false. The flag is set before the
        // backup starts, so every later call, including the one after logout in onCreate, returns
        // without starting a backup.
        if ((this.mPreferencesEndPoint.getBoolean("home_screen_ever_shown") ? 0 : 1) != 0) {
            this.mPreferencesEndPoint.putBoolean("home_screen_ever_shown", true);
            this.mSyncAllNowMenuHelper.markBackupRunning();
            this.mSyncUtils.startBackup(getApplicationContext(), 8);
        }
    }

    @Override
    protected final boolean isApplicationStateValidForActivity(ApplicationState state) {
        // The reset flag is set for every state. Only CRASHED makes the state invalid for this
        // activity.
        this.mResetAppStateToRunning = true;
        if (state != ApplicationState.CRASHED) {
            return true;
        }
        return false;
    }

    @Override
    public final void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        // Only GET_CLOUD_CONTACTS is chained further; the results of every other action, including
        // GET_BUDDIES, are ignored.
        switch (action) {
            case GET_CLOUD_CONTACTS:
                if (this.mApiConfigManager.isBuddiesEnabled()) {
                    this.lastServiceCall = NabActions.GET_BUDDIES;
                    this.nabSyncServiceHandler.makeServiceCall(NabActions.GET_BUDDIES, null);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onNabCallFail(NabException exe) {
        // Only error code 37 is handled. WifiLogin is started with request code 37 and a
        // "service_call" extra, which is the code and extra onActivityResult checks to replay the
        // call.
        if (this != null && exe.getErrorCode() == 37) {
            runOnUiThread(new Runnable() {
                public void run() {
                    StandAloneMainMenuActivity.this.hideProgress();
                }
            });
            Intent intent = new Intent(this, WifiLogin.class);
            intent.putExtra("service_call", this.lastServiceCall.toString());
            startActivityForResult(intent, 37);
        }
    }

    @Override
    public final void launchUrl(String url) {
        Intent intent = new Intent(this, GoogleAuthLogin.class);
        intent.putExtra("GOOGLE_LOGIN_URL", url);
        // FLAG_ACTIVITY_CLEAR_TOP makes GoogleAuthLogin reuse an existing
        // instance from the back stack instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 10);
    }

    @Override
    public final void showSyncFailure() {
        runOnUiThread(new Runnable() {
            public void run() {
                StandAloneMainMenuActivity.this.hideProgress();
            }
        });
        // Does the same as the code-37 path of onNabCallFail, but with no check on an error code.
        Intent intent = new Intent(this, WifiLogin.class);
        intent.putExtra("service_call", this.lastServiceCall.toString());
        startActivityForResult(intent, 37);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.mLog.d("gui.activities.StandAloneMainMenuActivity", " requestCode :: %d resultCode :: %d", Integer.valueOf(requestCode), Integer.valueOf(resultCode));
        // Request 37 is the WifiLogin screen. The call named in the returned
        // "service_call" extra is replayed with no parameters. That extra must hold an exact
        // NabActions constant name, because valueOf accepts nothing else.
        if (requestCode == 37 && resultCode == RESULT_OK) {
            this.nabSyncServiceHandler.makeServiceCall(NabActions.valueOf(data.getStringExtra("service_call")), null);
        } else if (resultCode == GoogleAuthLogin.RESULT_GOOGLE_AUTH_OK && this.lastServiceCall == NabActions.GET_GOOGLE_ENDPOINT) {
            this.mLog.d("gui.activities.StandAloneMainMenuActivity", "onActivityResult: on GA success calling Contacts sync");
            this.mNabUtil.updateGoolgeEnpointSettings(1);
            this.mSyncAllNowMenuHelper.markBackupRunning();
            this.mSyncUtils.startBackup(getApplicationContext(), 1);
        } else if (resultCode == 2002 || resultCode == 2003 || resultCode == 2004 || resultCode == 2001 || resultCode == 800) {
            this.mNabUtil.updateGoolgeEnpointSettings(0);
            this.mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION, getString(R.string.google_auth_error_title), getString(R.string.google_auth_error_message) + getString(R.string.error_code_prefix) + resultCode + ")", null, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else if (resultCode == RESULT_CANCELED) {
            this.mNabUtil.updateGoolgeEnpointSettings(0);
        }
    }

    /**
     * Finishes this activity when the local finish broadcast arrives while it is registered.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

}
