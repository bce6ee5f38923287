package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * Opens the card of a shared contact (extra shared_contact_guid: the server id that the contacts
 * sync keeps as the raw contact's source id), or tells that it is not on the device.
 */
public class ContactCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String guid = getIntent().getStringExtra("shared_contact_guid");
        long contactId = -1;
        if (guid != null) {
            Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts.SOURCE_ID + "=?", new String[] {guid}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        if (contactId >= 0) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.contact_card_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.contact_card_not_found, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
