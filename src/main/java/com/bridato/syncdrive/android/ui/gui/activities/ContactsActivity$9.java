package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the contacts screen when the local finish broadcast arrives. */
class ContactsActivity$9 extends BroadcastReceiver {
    final ContactsActivity activity;

    ContactsActivity$9(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
