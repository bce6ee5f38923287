/*
 * Confirm-button handler for the success dialog that TariffsActivity$4 shows: it opens
 * AtpAuthActivity marked as in-app native registration, then closes the tariffs screen.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;

class TariffsActivity$4$1 implements DialogInterface.OnClickListener {
    final TariffsActivity$4 owner;

    TariffsActivity$4$1(TariffsActivity$4 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent atpActivityIntent = new Intent(this.owner.activity, AtpAuthActivity.class);
        // Both extras are copied unchanged from the intent that started the tariffs screen; a
        // missing one is passed on as null.
        atpActivityIntent.putExtra("lastSelectedOpco", this.owner.activity.getIntent().getStringExtra("lastSelectedOpco"));
        atpActivityIntent.putExtra("userPassword", this.owner.activity.getIntent().getStringExtra("userPassword"));
        atpActivityIntent.putExtra("isInAppNativeRegistration", true);
        atpActivityIntent.setFlags(1879048192);
        this.owner.activity.startActivity(atpActivityIntent);
        this.owner.activity.finish();
    }
}
