package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.minonia.util.Log;

/**
 * Reads the phone owner's own contact (ContactsContract.Profile) in the background and puts its
 * given and family name into the profile form's empty name fields.
 */
class ProfileInformation$readProfileAsyncTask extends AsyncTask<Void, Void, String[]> {

    private final ProfileInformation activity;
    private final Log log;

    ProfileInformation$readProfileAsyncTask(ProfileInformation activity, Log log) {
        this.activity = activity;
        this.log = log;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.Profile.CONTENT_URI.buildUpon()
                        .appendEncodedPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY).build(),
                new String[] {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                ContactsContract.Data.MIMETYPE + "=?",
                new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new String[] {cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(String[] names) {
        if (names == null || activity.isFinishing()) {
            log.d("ProfileInformation", "no profile contact on the phone");
            return;
        }
        if (names[0] != null && activity.firstNameEdit.getText().length() == 0) {
            activity.firstNameEdit.setText(names[0]);
        }
        if (names[1] != null && activity.lastNameEdit.getText().length() == 0) {
            activity.lastNameEdit.setText(names[1]);
        }
    }
}
