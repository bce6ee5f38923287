/*
 * Relays the result of the SNC configuration download to the owning fragment's
 * handleSncConfigDownloadSuccess, which treats a null exception as success and any other value as
 * a failure that shows an error dialog.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.model.nab.SncConfigDownloadCallBack;

class SignUpFlowSelectDataClassesFragment$10 implements SncConfigDownloadCallBack {

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$10(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment) {
        this.fragment = signUpFlowSelectDataClassesFragment;
    }

    @Override
    public void sncConfigDownloadSuccess(Exception exception) {
        this.fragment.handleSncConfigDownloadSuccess(exception);
    }
}
