/*
 * Button listener holding a TariffsActivity$3 that ends its activity through handleCancel,
 * whatever button id is passed.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.content.DialogInterface;

class TariffsActivity$3$1 implements DialogInterface.OnClickListener {
    final TariffsActivity$3 owner;

    TariffsActivity$3$1(TariffsActivity$3 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.owner.activity.handleCancel();
    }
}
