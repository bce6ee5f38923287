/*
 * Quota management screen that places a QuotaManagementFragment directly in the activity's content
 * view. It is valid in every application state except CRASHED.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.QuotaManagementFragment;

public class QuotaManagement extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSlidingMenu(R.string.sliding_menu_title);
        setActionBarTitle(R.string.quota_management_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        int layoutId = android.R.id.content;
        Fragment fragment = fragmentManager.findFragmentById(layoutId);
        // After recreation the fragment is restored into the content view, so it is added only
        // when absent, which avoids a duplicate.
        if (fragment == null) {
            fragment = new QuotaManagementFragment();
            fragmentManager.beginTransaction().replace(layoutId, fragment).commit();
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        if (state == ApplicationState.CRASHED) {
            return false;
        }
        return true;
    }
}
