/*
 * Opens the Google account settings screen for the adapter's sign-up object when a row's Google
 * image is clicked, then dismisses the dialog that also serves as the adapter's checkbox listener.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;

class SelectDataClassesAdapter$1 implements View.OnClickListener {

    final SelectDataClassesAdapter adapter;

    SelectDataClassesAdapter$1(SelectDataClassesAdapter selectDataClassesAdapter) {
        this.adapter = selectDataClassesAdapter;
    }

    @Override
    public void onClick(View v) {
        // This handler works only if the adapter's context is a SherlockFragmentActivity and its
        // listener a SettingsDataclassesDialog; otherwise these casts throw.
        this.adapter.mActivityLauncher.launchSettingsGoogleAccountClass((SherlockFragmentActivity) this.adapter.context, this.adapter.signUpObject);
        ((SettingsDataclassesDialog) this.adapter.listener).dismiss();
    }
}
