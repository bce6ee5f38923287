package com.bridato.syncdrive.android.ui.atp;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link of the carrier label ("not your carrier?"): drops the chosen carrier and leaves the
 * login, so that the carrier can be chosen again.
 */
class AtpAuthActivity$5 extends ClickableSpan {

    final AtpAuthActivity activity;

    AtpAuthActivity$5(AtpAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.logoutAndFinish();
    }
}
