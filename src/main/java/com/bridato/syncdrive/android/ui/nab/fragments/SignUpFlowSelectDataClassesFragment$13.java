/*
 * Dialog button handler that finishes the host activity with a success result, clears the host's
 * stopExecution flag and closes the dialog.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;

class SignUpFlowSelectDataClassesFragment$13 implements DialogInterface.OnClickListener {

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$13(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment) {
        this.fragment = signUpFlowSelectDataClassesFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.getActivity().setResult(-1);
        this.fragment.getActivity().finish();
        ((NabBaseActivity) this.fragment.getActivity()).stopExecution = false;
        dialogInterface.dismiss();
    }
}
