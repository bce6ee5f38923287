/*
 * Runnable that reports a failed server call: it hides the progress dialog of the host
 * SignUpFlowStepDataClasses activity and shows the given NabException through the fragment's
 * errorDisplayer.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowStepDataClasses;

class SignUpFlowSelectDataClassesFragment$2 implements Runnable {

    final NabException exception;

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$2(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment, NabException nabException) {
        this.fragment = signUpFlowSelectDataClassesFragment;
        this.exception = nabException;
    }

    @Override
    public void run() {
        ((SignUpFlowStepDataClasses) this.fragment.getActivity()).dismissProgressDialog();
        // The fragment's errorDisplayer must already be assigned before this runs.
        this.fragment.errorDisplayer.showErrorDialog(this.exception);
    }
}
