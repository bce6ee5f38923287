/*
 * Dialog button handler for accepting a plan upgrade: it copies the offered feature's code onto
 * the fragment's sign-up object, writes the chosen data classes to settings, closes the dialog and
 * moves to the next sign-up step. The next step is picked from configuration in a fixed order:
 * profile introduction first, then Google account selection, then the email step.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.model.Feature;

class SignUpFlowSelectDataClassesFragment$8 implements DialogInterface.OnClickListener {

    final Feature feature;

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$8(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment, Feature feature) {
        this.fragment = signUpFlowSelectDataClassesFragment;
        this.feature = feature;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.signUpObject.featureCode = this.feature.featureCode;
        // Settings are written before navigation so the next screen sees the stored selection.
        this.fragment.updateDataClassesSettings();
        dialogInterface.dismiss();
        if (this.fragment.mApiConfigManager.isProfileIntroductionEnabled()) {
            this.fragment.mActivityLauncher.launchSignUpProfileIntroduction(this.fragment.getActivity(), this.fragment.signUpObject);
        } else if (this.fragment.mApiConfigManager.isGoogleAccountSelectionEnabled()) {
            this.fragment.mActivityLauncher.launchGoogleAccountActivity(this.fragment.getActivity(), this.fragment.signUpObject);
        } else {
            this.fragment.mActivityLauncher.launchNewSignUpFlowEmailActivity(this.fragment.getActivity(), this.fragment.signUpObject);
        }
    }
}
