package com.torsavio.android.sync.provider.contacts;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

/**
 * A database transaction of the cloud contacts provider: one per call, or one for a whole batch.
 */
public class ContactsTransaction {
    private final boolean batch;
    private SQLiteDatabase db;
    private boolean dirty;

    public ContactsTransaction(boolean batch) {
        this.batch = batch;
    }

    public boolean isBatch() {
        return batch;
    }

    public void startTransaction(SQLiteDatabase db, SQLiteTransactionListener listener) {
        this.db = db;
        db.beginTransactionWithListener(listener);
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markSuccessful() {
        db.setTransactionSuccessful();
    }

    public void finish() {
        db.endTransaction();
    }
}
