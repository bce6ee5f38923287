package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads a phone contact's lookup key, phone numbers and e-mail addresses from the phone's address
 * book, for the share recipients picked from it.
 */
public class NativeContactsHelper {

    @Inject
    public NativeContactsHelper() {
    }

    public final String getLookupKey(Cursor cursor) {
        int index = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        return index < 0 ? null : cursor.getString(index);
    }

    public final List<String> getPhoneNumbers(Context context, String contactId) {
        return query(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
    }

    public final List<String> getEmails(Context context, String contactId) {
        return query(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId);
    }

    private static List<String> query(Context context, android.net.Uri uri, String column, String idColumn, String contactId) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, idColumn + " = ?",
                new String[]{contactId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(0);
                    if (value != null && !values.contains(value)) {
                        values.add(value);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }
}
