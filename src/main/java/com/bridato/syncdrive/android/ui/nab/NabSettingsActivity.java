/*
 * Shows the settings screen by hosting a SettingsFragment in either a two-pane or single
 * container, chosen by a resource flag. While authentication is pending, onCreate shows a progress
 * dialog, and setUpViews adds the fragment later. Data class updates from the data classes dialog
 * are forwarded to the fragment when one is held.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;

public class NabSettingsActivity extends AbstractLauncherActivity implements SettingsDataclassesDialog.SettingsContainer {

    private SettingsFragment mSettingsFragment;

    private final String TAG = NabSettingsActivity.class.getSimpleName();
    /**
     * Kept because displaySettingsFragment may run later from setUpViews and must know whether the
     * activity was recreated.
     */
    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        setContentView(R.layout.settings_activity);
        enableSlidingMenu(R.string.sliding_menu_title);

        setActionBarTitle(R.string.settings_title);

        if (mWaitForAuth) {
            displayProgressDialog();
        } else {
            displaySettingsFragment();
        }
    }

    private void displaySettingsFragment() {
        // Set first so a later setUpViews call does not add the fragment again.
        mUIInitialised = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int layoutId = isTwoPane() ? R.id.two_pane_container : R.id.fragment_container;
        // On a fresh start the fragment is added only when the container is empty. After
        // recreation the framework restores the fragment, so only the reference is picked up.
        if (mSavedInstanceState == null) {
            Fragment fragment = fragmentManager.findFragmentById(layoutId);
            if (fragment == null) {
                mSettingsFragment = new SettingsFragment();
                fragmentManager.beginTransaction().replace(layoutId, mSettingsFragment).commit();
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(layoutId);
            if (fragment instanceof SettingsFragment) {
                // If the restored fragment is of another type, mSettingsFragment stays null and
                // data class updates are dropped.
                mSettingsFragment = (SettingsFragment) fragment;
            }
        }
    }

    @Override
    protected void addStorageMeterBar() {
        // The storage meter bar is hidden when the resource flag is true.
        if (!this.getResources().getBoolean(R.bool.hide_settings_storage_meter)) {
            super.addStorageMeterBar();
        }
    }

    @Override
    protected boolean isStorageMeterBarDismissable() {
        return false;
    }

    public SettingsFragment getSettingsFragment() {
        return mSettingsFragment;
    }

    @Override
    public boolean isTwoPane() {
        return getResources().getBoolean(R.bool.is_two_pane);
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean isAnAsyncAuthCall) {
        // The settings fragment is added if the UI was not yet initialised, online or in offline
        // mode. Otherwise offline mode is marked refreshed once, for an async auth call after the
        // UI is initialised, when the stage is not ALL_PASS.
        if (!mUIInitialised) {
            displaySettingsFragment();
        }
        if (!mUIInitialised || stage != Constants.AuthResponseStage.ALL_PASS) {
            if (isAnAsyncAuthCall && mUIInitialised && !mOfflineModeRefreshed) {
                mOfflineModeRefreshed = true;
            }
        }
    }

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getSettingsAction();
    }

    @Override
    protected void refreshViews(boolean isOnline) {
    }

    @Override
    public void onDataClassSettingUpdated(DataClass[] sTypes) {
        // Null until a SettingsFragment is added or restored; updates arriving before then are
        // dropped.
        if (mSettingsFragment != null) {
            mSettingsFragment.onDataClassSettingUpdated(sTypes);
        }
    }

    @Override
    public void onDialogBackKeyPressed() {
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogShown() {
    }

}
