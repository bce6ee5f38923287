/*
 * Dialog button handler that ends the sign-up screen by finishing the host activity with a success
 * result.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.DialogInterface;

class SignUpFlowSelectDataClassesFragment$12 implements DialogInterface.OnClickListener {

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$12(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment) {
        this.fragment = signUpFlowSelectDataClassesFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // -1 is Activity.RESULT_OK, so the caller sees the flow as completed.
        this.fragment.getActivity().setResult(-1);
        this.fragment.getActivity().finish();
    }
}
