/*
 * Runnable posted after a successful order: it closes the progress dialog and shows a confirmation
 * whose button opens AtpAuthActivity and whose cancellation closes the screen.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import com.bridato.syncdrive.android.ui.R;

class TariffsActivity$4 implements Runnable {
    final TariffsActivity activity;

    TariffsActivity$4(TariffsActivity tariffsActivity) {
        this.activity = tariffsActivity;
    }

    @Override
    public final void run() {
        this.activity.dismissProgressDialog();
        this.activity.showConfirmDialog(this.activity.getString(R.string.rU), this.activity.getString(R.string.rT), new TariffsActivity$4$1(this), new TariffsActivity$4$2(this));
    }
}
