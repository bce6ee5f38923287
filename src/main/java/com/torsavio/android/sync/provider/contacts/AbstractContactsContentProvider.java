package com.torsavio.android.sync.provider.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;

import java.util.ArrayList;

/**
 * Base of the cloud contacts provider: each insert, update and delete runs in a database
 * transaction of its own, a batch in one transaction for all its operations (nothing is kept
 * when one fails); listeners are told once the transaction is committed.
 */
public abstract class AbstractContactsContentProvider extends ContentProvider {

    protected Log mLog;

    @Override
    public boolean onCreate() {
        mLog = LogImpl.getInstance();
        return true;
    }

    protected abstract ThreadLocal<ContactsTransaction> getTransactionHolder();

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    protected abstract void notifyChange();

    protected ContactsTransaction getCurrentTransaction() {
        return getTransactionHolder().get();
    }

    private ContactsTransaction startTransaction(boolean batch) {
        ContactsTransaction transaction = getTransactionHolder().get();
        if (transaction == null) {
            transaction = new ContactsTransaction(batch);
            transaction.startTransaction(getDatabaseHelper(getContext()).getWritableDatabase(),
                    this instanceof SQLiteTransactionListener ? (SQLiteTransactionListener) this : null);
            getTransactionHolder().set(transaction);
        }
        return transaction;
    }

    private void endTransaction(boolean callerIsBatch) {
        ContactsTransaction transaction = getTransactionHolder().get();
        if (transaction != null && (!transaction.isBatch() || callerIsBatch)) {
            try {
                transaction.finish();
            } finally {
                getTransactionHolder().set(null);
            }
            if (transaction.isDirty()) {
                notifyChange();
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContactsTransaction transaction = startTransaction(false);
        try {
            Uri result = insertInTransaction(uri, values);
            if (result != null) {
                transaction.markDirty();
            }
            if (!transaction.isBatch()) {
                transaction.markSuccessful();
            }
            return result;
        } finally {
            endTransaction(false);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContactsTransaction transaction = startTransaction(false);
        try {
            int count = updateInTransaction(uri, values, selection, selectionArgs);
            if (count > 0) {
                transaction.markDirty();
            }
            if (!transaction.isBatch()) {
                transaction.markSuccessful();
            }
            return count;
        } finally {
            endTransaction(false);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContactsTransaction transaction = startTransaction(false);
        try {
            int count = deleteInTransaction(uri, selection, selectionArgs);
            if (count > 0) {
                transaction.markDirty();
            }
            if (!transaction.isBatch()) {
                transaction.markSuccessful();
            }
            return count;
        } finally {
            endTransaction(false);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContactsTransaction transaction = startTransaction(true);
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            transaction.markSuccessful();
            return results;
        } finally {
            endTransaction(true);
        }
    }
}
