package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

/** Opens the address book's screen for a new contact, then closes. */
public class NabAddContact extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
        } catch (ActivityNotFoundException e) {
            // No address book app on this device: nothing to open.
        }
        finish();
    }
}
