package com.bridato.syncdrive.android.model.nab.Util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The local contact jobs of NabSyncServiceHandler: counting the phone's contacts and copying the
 * SIM card's contacts into the phone's address book.
 */
public class NabContactsUtil {

    static final String TAG = "NabContactsUtil";
    static final Uri SIM_URI = Uri.parse("content://icc/adn");

    private final Context context;
    private final Log log;

    @Inject
    public NabContactsUtil(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /** The number of contacts in the phone's address book. */
    public int getContactCount() {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a contact (name and mobile number) for each SIM entry and returns how many were added.
     *
     * @throws NabException when the address book refuses the new contacts
     */
    public int createContactsFromSimImport() throws NabException {
        ContentResolver resolver = context.getContentResolver();
        Cursor sim = resolver.query(SIM_URI, null, null, null, null);
        if (sim == null) {
            return 0;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int added = 0;
        try {
            int nameColumn = sim.getColumnIndex("name");
            int numberColumn = sim.getColumnIndex("number");
            while (sim.moveToNext()) {
                String name = nameColumn < 0 ? null : sim.getString(nameColumn);
                String number = numberColumn < 0 ? null : sim.getString(numberColumn);
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
                    continue;
                }
                int back = operations.size();
                operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withYieldAllowed(true)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                if (!TextUtils.isEmpty(name)) {
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
                }
                if (!TextUtils.isEmpty(number)) {
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
                }
                added++;
            }
        } finally {
            sim.close();
        }
        if (operations.isEmpty()) {
            return 0;
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            throw new NabException(e);
        } catch (OperationApplicationException e) {
            throw new NabException(e);
        }
        log.d(TAG, "imported %d SIM contacts", added);
        return added;
    }
}
