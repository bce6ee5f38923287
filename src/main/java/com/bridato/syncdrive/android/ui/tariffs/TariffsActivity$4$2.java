/*
 * Cancel listener for the success dialog that TariffsActivity$4 shows; cancelling it closes the
 * tariffs screen with a cancelled result.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.content.DialogInterface;

class TariffsActivity$4$2 implements DialogInterface.OnCancelListener {
    final TariffsActivity$4 owner;

    TariffsActivity$4$2(TariffsActivity$4 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.handleCancel();
    }
}
