/*
 * Dialog button handler that opens the GoogleAuthLogin screen with the Google login URL stored on
 * the fragment, so the user can authorize the account after sign-up.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.nab.GoogleAuthLogin;

class SignUpFlowSelectDataClassesFragment$11 implements DialogInterface.OnClickListener {

    final SignUpFlowSelectDataClassesFragment fragment;

    SignUpFlowSelectDataClassesFragment$11(SignUpFlowSelectDataClassesFragment signUpFlowSelectDataClassesFragment) {
        this.fragment = signUpFlowSelectDataClassesFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(this.fragment.getActivity().getApplicationContext(), GoogleAuthLogin.class);
        intent.putExtra("GOOGLE_LOGIN_URL", this.fragment.launchGoogleURL);
        intent.addFlags(67108864);
        // Request code 10 equals the fragment's GOOGLE_REQUEST_CODE, so the outcome comes back
        // through the fragment's onActivityResult.
        this.fragment.startActivityForResult(intent, 10);
    }
}
