/*
 * Cancel listener holding a TariffsActivity$3 that ends its activity through handleCancel whenever
 * the dialog is cancelled.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.content.DialogInterface;

class TariffsActivity$3$2 implements DialogInterface.OnCancelListener {
    final TariffsActivity$3 owner;

    TariffsActivity$3$2(TariffsActivity$3 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.handleCancel();
    }
}
