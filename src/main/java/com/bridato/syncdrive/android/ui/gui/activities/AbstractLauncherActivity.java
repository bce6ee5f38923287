/*
 * Base launcher screen that turns auth, network and vault-sync callbacks into UI work, with
 * subclasses supplying refreshViews and setUpViews. The auth callbacks load the shared
 * mUILoadingRunnable with a stage and a config-loaded flag and post it to the UI thread. Network
 * changes invalidate the options menu at once while the screen is in the foreground. Otherwise
 * they record a pending AbstractLauncherActivity$UiUpdateType, which onResume replays and then
 * resets to NONE. onCreate registers the listeners only when the base activity has not exited, and
 * onDestroy removes them.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityAuthListener;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager$OnAppNetworkChangedListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager$OnVaultSyncListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.OnAppModeChangedListener;

import javax.inject.Inject;

public abstract class AbstractLauncherActivity extends BaseActivity implements IntentActivityAuthListener,
        OfflineModeManager$OnAppNetworkChangedListener, VaultSyncManager$OnVaultSyncListener {
    private static final String LOG_TAG = "AbstractLauncherActivity";

    /**
     * Starts from the "waiting_for_auth" intent extra, which defaults to false. onCreate keeps it
     * only while the offline mode manager reports auth pending, and onAuthFailed clears it.
     */
    protected boolean mWaitForAuth = false;
	protected boolean mUIInitialised = false;
	protected boolean mOfflineModeRefreshed = false;
	protected boolean mConfigLoaded = false;
	
	@Inject protected IntentActivityManager mIntentActivityManager;
	@Inject public DialogFactory mDialogFactory;
	@Inject protected ToastFactory mToastFactory;
	@Inject VaultSyncManager mVaultSyncManager;
	
	/**
	 * Stays null until createProgressDialogIfNeeded runs; the display and dismiss methods hand
	 * this field to the dialog factory as it is.
	 */
	private Dialog mProgressDialog;


    /**
     * True at start and after onResume, false after onStop; it decides whether a network event
     * updates the UI now or is saved for the next resume.
     */
    private  boolean mActivityForeground = true;
    /**
     * Only one pending update is kept, and the last event wins. For example, while stopped,
     * notifyNetworkConnected(ALL_PASS) sets ALL and a later notifyNetworkError sets OPTION_MENU,
     * so resume then only invalidates the menu.
     */
    private  AbstractLauncherActivity$UiUpdateType mUiUpdateType = AbstractLauncherActivity$UiUpdateType.NONE;

    private Runnable mOptionMenuInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateOptionsMenu();
        }
    };

    /**
     * A single shared instance: each auth callback overwrites its stage and flag before posting
     * it, so a run reads whatever values were set last.
     */
    private AbstractLauncherActivity$UILoadRunnable mUILoadingRunnable = new AbstractLauncherActivity$UILoadRunnable(this,
            (byte) 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        mWaitForAuth = getIntent().getBooleanExtra("waiting_for_auth", false);

		super.onCreate(savedInstanceState);
		// When the base activity has already exited, no listeners are registered and no dialog is
		// created.
		if (!getExited()) {
            if(mApiConfigManager.isVaultSyncEnabled()) {
                // Listen for vault sync events
                mVaultSyncManager.addOnVaultSyncListener(this);
            }

            // Only keep waiting for auth while the offline mode manager expects it
            mWaitForAuth &= mOfflineModeManager.isAuthPending();
            mNeedsWaitForConfig = true;
            mIntentActivityManager.addAuthListener(this);

            // Only builds the dialog; showing it takes a separate displayProgressDialog call.
            if (mWaitForAuth) {
                createProgressDialogIfNeeded();
            }
            mOfflineModeManager.addOnAppNetworkChangedListener(this);
		}
	}

    protected void createProgressDialogIfNeeded() {
        if (mProgressDialog == null) {
            // Cancelling the wait dialog finishes the launcher rather than leaving it without a
            // loaded UI.
            mProgressDialog = mDialogFactory.createProgressDialog(this, true, getString(R.string.jB), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AbstractLauncherActivity.this.finish();
                }
            });
        }
    }

    protected void displayProgressDialog() {
        mDialogFactory.showDialog(this, mProgressDialog);
    }

    protected void dismissProgressDialog(){
        mDialogFactory.dismissDialog(this,mProgressDialog);
    }

	public void closeApp() {
		finish();
	}
	
	@Override
	public void onAuthFailed(final Constants.AuthResponseStage authResponseStage, final boolean configLoaded) {
        mLog.d(LOG_TAG, "onAuthFailed. called, authResponseStage: %s", authResponseStage);

        // While waiting for auth, offline-only mode still brings up the UI
        if (mWaitForAuth && authResponseStage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY) {
            mUILoadingRunnable.authResponseStage = Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
            mUILoadingRunnable.configLoaded = configLoaded;
			runOnUiThread(mUILoadingRunnable);
		}
		// Cleared for every failure stage, so only an OFFLINE_MODE_ONLY failure that arrives while
		// still waiting loads the UI. Any later failure only closes the dialog and may show the
		// toast.
		mWaitForAuth = false;
        // Dismiss the progress dialog and show a toast if everything is blocked
		runOnUiThread(new AbstractLauncherActivity$3(this, authResponseStage));
	}

    @Override
    protected void onResume() {
        // Auth is attempted before the deferred update is replayed.
        doAuthOnResume();
        mActivityForeground = true;
        // OPTION_MENU only invalidates the menu. ALL also posts the online UI load (stage
        // ALL_PASS, config loaded).
        if(mUiUpdateType == AbstractLauncherActivity$UiUpdateType.OPTION_MENU) {
            runOnUiThread(mOptionMenuInvalidateRunnable);
        } else if (mUiUpdateType == AbstractLauncherActivity$UiUpdateType.ALL) {
            runOnUiThread(mOptionMenuInvalidateRunnable);
            postAppOnlineInUiThread();
        }
        // Reset so that a replayed update does not run again on the next resume.
        mUiUpdateType = AbstractLauncherActivity$UiUpdateType.NONE;
        super.onResume();
    }

    protected void doAuthOnResume(){
        // Logs in only when the manager requires a login and the stored authentication is missing.
        if (mIntentActivityManager.isLoginRequired() && !mAuthenticationStorage.isAuthenticated()) {
            mLog.d(LOG_TAG,"onResume, try to login");
            mIntentActivityManager.login();
        }
    }

    @Override
    protected void onStop() {
        mActivityForeground = false;
        super.onStop();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOfflineModeManager != null)
			mOfflineModeManager.removeOnAppNetworkChangedListener(this);
		if (mIntentActivityManager != null)
			mIntentActivityManager.removeAuthListener(this);
        if(mApiConfigManager.isVaultSyncEnabled()) {
            // Stop listening for vault sync events
            mVaultSyncManager.removeOnVaultSyncListener(this);
        }

	}

    @Override
    public void onAuthSucceed() {
        mLog.d(LOG_TAG, "onAuthSucceed.called");
        // Fragments learn of the ALL_PASS mode with config loaded before the online UI load is
        // posted.
        for (OnAppModeChangedListener fragment : mOnAppModeChangedListeners) {
            fragment.onAppModeChanged(Constants.AuthResponseStage.ALL_PASS, true);
        }
        postAppOnlineInUiThread();
    }

    @Override
    public void onAuthReadOnly(final boolean b) {
        mLog.d(LOG_TAG, "onAuthReadOnly.called, configLoaded: %b",b);
        for (OnAppModeChangedListener fragment : mOnAppModeChangedListeners) {
            fragment.onAppModeChanged(Constants.AuthResponseStage.OFFLINE_MODE_ONLY, b);
        }
        // Read-only auth loads the UI in OFFLINE_MODE_ONLY, passing on the callback's
        // config-loaded flag.
        mUILoadingRunnable.authResponseStage = Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
        mUILoadingRunnable.configLoaded = b;
        runOnUiThread(mUILoadingRunnable);
    }


    /**
     * Marks the shared runnable as fully online with config loaded, then posts it.
     */
    protected void postAppOnlineInUiThread() {
        mUILoadingRunnable.authResponseStage = Constants.AuthResponseStage.ALL_PASS;
        mUILoadingRunnable.configLoaded = true;
        runOnUiThread(mUILoadingRunnable);

    }


    /** Offline mode began (as a network error) or ended (the app is online again). */
    @Override
    public void OnAppNetworkChanged(boolean isAppInOfflineMode) {
        // Going offline is handled as a network error with no exception, and coming back online as
        // app-online; both end up in an options menu refresh.
        if (isAppInOfflineMode) {
            notifyNetworkError(null);
        } else {
            notifyAppOnline();
        }
    }

    /**
     * The exception is not read; in the foreground the menu is invalidated, and otherwise a
     * menu-only update is saved for resume.
     */
    public void notifyNetworkError(Exception e){
        if(mActivityForeground) {
            runOnUiThread(mOptionMenuInvalidateRunnable);
        } else {
            mLog.d(LOG_TAG, "notifyNetworkError, %s, to update later", getClass().getName());
            mUiUpdateType = AbstractLauncherActivity$UiUpdateType.OPTION_MENU;
        }
    }

    /**
     * Foreground with ALL_PASS: invalidate the menu and post the online load. Stopped with
     * ALL_PASS: save ALL. Any other stage only touches the menu, now or on resume.
     */
    public void notifyNetworkConnected(Constants.AuthResponseStage authResponseStage){
        if(mActivityForeground) {
            runOnUiThread(mOptionMenuInvalidateRunnable);
            if(authResponseStage == Constants.AuthResponseStage.ALL_PASS) {
                postAppOnlineInUiThread();
            }
        } else {
            mLog.d(LOG_TAG, "notifyNetworkConnected, %s, to update later", getClass().getName());
            if(authResponseStage == Constants.AuthResponseStage.ALL_PASS) {
                mUiUpdateType = AbstractLauncherActivity$UiUpdateType.ALL;
            } else {
                mUiUpdateType = AbstractLauncherActivity$UiUpdateType.OPTION_MENU;
            }
        }
    }

    public void notifyAppOnline() {
        if(mActivityForeground) {
            runOnUiThread(mOptionMenuInvalidateRunnable);
        } else {
            mLog.d(LOG_TAG, "notifyAppOnline, %s, to update later", getClass().getName());
            mUiUpdateType = AbstractLauncherActivity$UiUpdateType.OPTION_MENU;
        }
    }

	@Override
	protected boolean isApplicationStateValidForActivity(
			ApplicationState applicationState) {
		// The launcher may run while the app is RUNNING and also while it is EXITING; every other
		// state is rejected.
		return applicationState == ApplicationState.RUNNING
				|| applicationState == ApplicationState.EXITING;
	}

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void replaceFragment(Bundle arg) {
    }

    public boolean isShowSearchMenuItem() {
        return getResources().getBoolean(R.bool.aw);
    }

    @Override
    public void onSyncSucceed(final long syncedCount, final boolean toRefreshUi) {
        mLog.d(LOG_TAG, "onSyncSucceed[0x%h], syncedCount: %d, toRefreshUi: %b", this, syncedCount, toRefreshUi);
        // Refreshes only when asked to, when at least one item was synced and when the screen is
        // in the foreground. With syncedCount 0, nothing happens.
        if (toRefreshUi && syncedCount > 0 && mActivityForeground) {
            // Refresh the views to show the newly synced files
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViews(true);
                }
            });
        }
    }

    @Override
    public void onSyncFailed() {
        mLog.d(LOG_TAG, "onSyncFailed.called");
        // With offline mode enabled, a sync failure goes through the offline manager as a network
        // error; otherwise the network error warning screen is opened.
        if (mOfflineModeManager.isOfflineModeEnabled()) {
            mOfflineModeManager.handleNetworkError(null);
        } else {
            triggerNetworkErrorWarningActivity();
        }
    }

    protected abstract void refreshViews(boolean state);

    protected abstract void setUpViews(Constants.AuthResponseStage authResponseStage, boolean configLoaded);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass a sub-picker's result on to the caller
        if (requestCode == 49379) {
            if (resultCode == RESULT_OK && data != null) {
                mLog.d(LOG_TAG, "Got result from a sub-picker: %s", data);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
