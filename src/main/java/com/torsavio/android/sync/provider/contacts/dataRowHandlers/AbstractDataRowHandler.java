package com.torsavio.android.sync.provider.contacts.dataRowHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.android.sync.databasehelpers.ContactsDatabaseHelper;
import com.torsavio.android.sync.provider.contacts.TransactionContext;

/**
 * Writes the data rows of one mimetype of a cloud contact.
 */
public abstract class AbstractDataRowHandler {
    protected final Context mContext;
    protected final ContactsDatabaseHelper mDbHelper;
    protected final String mMimetype;

    protected AbstractDataRowHandler(Context context, ContactsDatabaseHelper dbHelper, String mimetype) {
        mContext = context;
        mDbHelper = dbHelper;
        mMimetype = mimetype;
    }

    /** Adds the row to the contact; the id of the row. */
    public long insert(SQLiteDatabase db, TransactionContext txContext, long contactId, ContentValues values) {
        values.put("contact_id", contactId);
        long id = db.insert("data", null, values);
        if (txContext != null) {
            txContext.contactChanged(contactId);
        }
        return id;
    }
}
