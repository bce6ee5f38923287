package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/** The OK of the missing-field dialog: closes it, so that the user can fill in the field. */
class SignUpFlowProfileInformation$1$1 implements DialogInterface.OnClickListener {

    final SignUpFlowProfileInformation$1 listener;

    SignUpFlowProfileInformation$1$1(SignUpFlowProfileInformation$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
