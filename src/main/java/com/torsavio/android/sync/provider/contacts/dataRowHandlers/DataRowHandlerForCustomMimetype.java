package com.torsavio.android.sync.provider.contacts.dataRowHandlers;

import android.content.Context;

import com.torsavio.android.sync.databasehelpers.ContactsDatabaseHelper;

/**
 * The data rows of a mimetype with no handler of its own, written as they are given.
 */
public class DataRowHandlerForCustomMimetype extends AbstractDataRowHandler {

    public DataRowHandlerForCustomMimetype(Context context, ContactsDatabaseHelper dbHelper, String mimetype) {
        super(context, dbHelper, mimetype);
    }
}
