package com.torsavio.android.sync.provider.contacts.dataRowHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torsavio.android.sync.databasehelpers.ContactsDatabaseHelper;
import com.torsavio.android.sync.provider.contacts.TransactionContext;

/**
 * An instant messaging address of a cloud contact; one with no type is of type other (3).
 */
public class DataRowHandlerForIm extends AbstractDataRowHandler {

    public DataRowHandlerForIm(Context context, ContactsDatabaseHelper dbHelper) {
        super(context, dbHelper, "vnd.vcast.cursor.item/im");
    }

    @Override
    public long insert(SQLiteDatabase db, TransactionContext txContext, long contactId, ContentValues values) {
        if (!values.containsKey("data2")) {
            values.put("data2", 3);
        }
        return super.insert(db, txContext, contactId, values);
    }
}
