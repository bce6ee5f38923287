/*
 * Runs the startup decision for a splash screen: either straight to the home screen or into the
 * sign-up flow that subclasses supply. A subclass calls initialize(), which builds the service
 * handler (with this activity as its result handler) and the ConfigHandler. It then asks for
 * INITIAL_SETUP when not provisioned and either checks the account or starts a local contents scan
 * and the sign-up flow, and finally restarts sync. Service call results come back through
 * onNabCallSuccess and onNabCallFail, and config download outcomes through ConfigHandler.
 * serviceHandler and mHandler are null until initialize() has run, so every method that uses them
 * depends on that call.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTask;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.LocalContentsTask;
import com.bridato.syncdrive.android.ui.nab.util.LocalContentsTaskFactory;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class NabBaseSplashActivity extends NabBaseActivity implements NabResultHandler {
    protected boolean confListenerAlreadyTriggered = false;
    /**
     * Holds the dialog last shown by showAlertDialog so resetApp can dismiss it before resetting.
     */
    protected CustomAlertDialog alertDialog;
    /**
     * Created in initialize(); subclasses pass it to the global config download tasks, whose
     * result messages it turns into callbacks on this activity.
     */
    protected ConfigHandler mHandler;
    @Inject
    LocalMediaScanner mLocalMediaScanner;
    @Inject
    Provider<LocalDescriptionChecker> mLocalDescriptionCheckerProvider;
    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    AsyncTaskHandler mAsyncTaskHandler;
    @Inject
    LocalContentsTaskFactory mLocalContentsTaskFactory;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    DownloadGlobalConfigTaskFactory mDownloadGlobalConfigTaskFactory;
    @Inject
    BaInstalledHelper mBaInstalledHelper;
    @Inject
    AtpHelper mAtpHelper;
    @Inject
    IntentActivityManager mInjectIntentActivityManager;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    ServerMessageStore mServerMessageStore;
    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    /**
     * Created in initialize() with this activity as the result handler, so every makeServiceCall
     * here reports back to onNabCallSuccess or onNabCallFail.
     */
    protected NabSyncServiceHandler serviceHandler;
    /**
     * Only looked up in resetApp, so it stays null until a reset; the error path checks for null
     * before hiding it.
     */
    protected ProgressBar progress_first;
    @Inject
    WifiStatusProvider mWifiStatusProvider;

    protected void initialize() {
        // Must come before initializeSetUp, which may call makeServiceCall on this handler.
        serviceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        mHandler = new ConfigHandler(this);

        initializeSetUp(mNabUtil.isStateProvisioned());
        if (isMainActivityToLaunch()) {
            checkIfAccountExistsAndAddAcount();
        } else {
            // the data classes step of the sign-up shows the sizes that this scan stores
            mAsyncTaskHandler.executeAsyncTask(mLocalContentsTaskFactory.newLocalContentsTask(null));
            runThroughTheSignUpFlow();
        }
        // Runs on both branches, after the account check or after the sign-up flow has been
        // started.
        initRunTimeState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same check as in initialize(), so a provisioned user is sent to the home screen
        // again on every resume.
        if (isMainActivityToLaunch()) {
            launchHomeScreen();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Set true by onAttachedToWindow and false by onDetachedFromWindow.
     */
    protected boolean isAttachedToWindows = false;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindows = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit window surface once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        isAttachedToWindows = true;
    }

    protected void initRunTimeState() {
        ((SyncDrive) getApplication()).restartSync();
    }

    /**
     * With no account of the app's type, addAccountIfNotPresent is called and the home screen is
     * not launched here. With one or more accounts, an optional forced full contacts sync is
     * queued and then the home screen launches.
     */
    protected void checkIfAccountExistsAndAddAcount() {
        AccountManager aManager = AccountManager.get(getApplicationContext());
        Account[] accounts = aManager.getAccountsByType(getString(R.string.account_type));
        if (accounts.length == 0) {
            addAccountIfNotPresent();
        } else {
            SharedPreferences prefs = getSharedPreferences("ch_prefs", MODE_PRIVATE);
            // Absent flag reads as false, so no forced sync happens unless the flag was written as
            // true.
            boolean syncContactsAfterUpdate = prefs.getBoolean("sync_contacts_after_upgrade", false);
            // Force one full contacts sync after an upgrade when contacts sync is enabled and supported
            if (syncContactsAfterUpdate && mSyncConfigurationPrefHelper.isSyncEnabled("contacts.sync")
                    && mApiConfigManager.isContactsSyncSupported()) {
                // The flag is removed before the service call, so the forced full sync runs at
                // most once per flag; commit() writes it synchronously.
                prefs.edit().
                        remove("sync_contacts_after_upgrade").
                        commit();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("FORCEFULL_SYNC", true);
                serviceHandler.makeServiceCall(NabActions.UPGRADE_SYNCHRONIZE, params);
            }
            // Launched whether or not the forced sync was requested.
            launchHomeScreen();
        }
    }

    /**
     * Resets the app: dismisses the warning dialog, shows the progress bar, logs out, rescans
     * local contents and sends RESET_APP. The RESET_APP result goes to the subclass's
     * onNabCallSuccess.
     */
    protected void resetApp() {
        mDialogFactory.dismissDialog(this, alertDialog);
        progress_first = (ProgressBar) findViewById(R.id.progress_first);
        if (progress_first != null) {
            progress_first.setVisibility(View.VISIBLE);
        }
        runLogoutTask();
        // Builds the task directly rather than through mLocalContentsTaskFactory, passing null as
        // its last argument.
        mAsyncTaskHandler.executeAsyncTask(
                new LocalContentsTask(getApplicationContext(),
                        mLog,
                        mLocalDescriptionCheckerProvider,
                        null
                )
        );
        serviceHandler.makeServiceCall(NabActions.RESET_APP, null);
    }

    protected void runLogoutTask() {
        // A ResultReceiver with a null Handler calls onReceiveResult on whatever thread sends the
        // result. Sync is restarted and media rescanned whatever the result code.
        mLogOutTaskFactory.create(getApplicationContext(), true, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                ((SyncDrive) getApplication()).restartSync();
                mLocalMediaScanner.rescan();
            }
        }).execute();
    }

    /**
     * The positive button runs the caller's listener and the negative button finishes this
     * activity. The dialog is not cancelable, so only a button press closes it.
     */
    protected void showAlertDialog(String msg, OnClickListener listener) {
        DialogDetails dialogDetails = new DialogDetails(this, MessageType.WARNING, getString(R.string.warning_title),
                msg, this.getString(R.string.dialog_positive_button), listener,
                this.getString(R.string.dialog_negative_button), null);
        dialogDetails.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On API level 11 or lower, a local broadcast with a fixed action goes out before
                // the activity finishes.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    Intent sendFinishIntent = new Intent();
                    sendFinishIntent.setAction("com.vcast.mediamanager.SendFinishAction");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendFinishIntent);
                }

                finish();
            }
        });
        // Kept in alertDialog so resetApp can dismiss it later.
        alertDialog = mDialogFactory.createDialog(dialogDetails);
        alertDialog.setCancelable(false);
        alertDialog.setOwnerActivity(this);
        mDialogFactory.showDialog(this, alertDialog);
    }

    @Override
    public void initView() {
    }

    protected abstract void runThroughTheSignUpFlow();

    /**
     * The home screen is chosen only when all three hold: provisioned, MDN not changed, and the
     * user not logged out. Any one failing sends the user to the sign-up flow.
     */
    protected boolean isMainActivityToLaunch() {
        return mNabUtil.isStateProvisioned() && !hasMDNChanged() && !mNabUiUtils.hasTheUserBeenLoggedOut();
    }

    protected boolean hasMDNChanged() {
        // Detection is gated by a resource flag; when the flag is false, this never reports a
        // change.
        return this.getResources().getBoolean(R.bool.mdn_change_detection_enabled) && mNabUtil.isMDNChangeDetected();
    }

    /**
     * Receives the outcome of the config download tasks: success goes on with
     * onConfigDownloadSuccess, failure shows the config download error.
     */
    protected class ConfigHandler extends Handler {
        /**
         * The activity that receives onConfigDownloadSuccess and serves as the owner of the error
         * dialog.
         */
        protected NabBaseSplashActivity context;

        public ConfigHandler(NabBaseSplashActivity activity) {
            context = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the two download results are ignored.
            if (msg.what == DownloadGlobalConfigTask.MESSAGE_DOWNLOAD_SUCCESS) {
                context.onConfigDownloadSuccess();
            } else if (msg.what == DownloadGlobalConfigTask.MESSAGE_DOWNLOAD_FAILURE) {
                // This is an inner class, so it reaches the outer activity's mErrorDisplayFactory
                // directly; the dialog is shown with a null argument.
                mErrorDisplayFactory.newErrorDisplayer(context).showSncConfigDownloadFailureDialog(null);
            }
        }
    }


    /**
     * No-op here; subclasses override it to react to the actions they request.
     */
    @Override
    public void onNabCallSuccess(NabActions nabAction, Map<String, Object> nabResult) {
    }

    @Override
    public void onNabCallFail(NabException e) {
        mLog.d(this.getLocalClassName(), "Error Code %d", e.getErrorCode());
        handleAnyNabExceptionAndDisplayErrorMessage(e);
    }

    /**
     * INITIAL_SETUP is sent only when not provisioned; its success is handled by the subclass's
     * onNabCallSuccess.
     */
    protected void initializeSetUp(boolean isStateProvisioned) {
        // Run the initial setup only when not yet provisioned
        if (!isStateProvisioned) {
            serviceHandler.makeServiceCall(NabActions.INITIAL_SETUP, null);
        }
    }

    /**
     * runOnUiThread runs the block at once on the main thread, or posts it there otherwise. The
     * progress bar is hidden before the error dialog is shown.
     */
    protected void handleAnyNabExceptionAndDisplayErrorMessage(final NabException e) {
        final ErrorDisplayer errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress_first != null) {
                    progress_first.setVisibility(View.GONE);
                }
                errorDisplayer.showErrorDialog(e);
            }
        });
    }

    /**
     * Hook called by ConfigHandler after a successful config download; empty by default.
     */
    protected void onConfigDownloadSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLog.d(this.getLocalClassName(), "resultCode: %d", resultCode);
        // requestCode is not checked. RESULT_OK opens home and finishes, RESULT_CANCELED only
        // finishes, and any other code leaves this activity open.
        if (resultCode == Activity.RESULT_OK) {
            launchHomeScreen();
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    protected void launchHomeScreen() {
        // Stand-alone users get a different main activity; the splash's own intent is forwarded in
        // both cases.
        if (mAuthenticationStorage.isStandAloneUser()) {
            mActivityLauncher.launchStandAloneMainActivity(this, getIntent());
        } else {
            mActivityLauncher.launchMainActivity(this, getIntent());
        }
    }

    /**
     * Confirming the MDN change dialog runs resetApp; declining it finishes the activity through
     * showAlertDialog's negative button.
     */
    protected void resetAppForMDNChange() {
        showAlertDialog(getString(R.string.mdn_changed_message),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetApp();
                    }
                });
    }

}
