package com.bridato.syncdrive.android.ui.nab;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.minonia.util.Log;

/**
 * Reads the device owner's name from the address book's profile and puts it into the profile
 * form's empty name fields.
 */
class SignUpFlowProfileInformation$readProfileAsyncTask extends AsyncTask<Void, Void, String[]> {

    private static final String TAG = "readProfileAsyncTask";

    private final SignUpFlowProfileInformation activity;
    private final Log log;

    SignUpFlowProfileInformation$readProfileAsyncTask(SignUpFlowProfileInformation activity, Log log) {
        this.activity = activity;
        this.log = log;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI.buildUpon().appendPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY).build(),
                    new String[] {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new String[] {cursor.getString(0), cursor.getString(1)};
            }
        } catch (RuntimeException e) {
            // No profile on this device, or no permission to read it.
            log.d(TAG, "no profile: %s", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] name) {
        if (name == null || activity.isFinishing()) {
            return;
        }
        if (name[0] != null && activity.first_name.getText().length() == 0) {
            activity.first_name.setText(name[0]);
        }
        if (name[1] != null && activity.last_name.getText().length() == 0) {
            activity.last_name.setText(name[1]);
        }
    }
}
