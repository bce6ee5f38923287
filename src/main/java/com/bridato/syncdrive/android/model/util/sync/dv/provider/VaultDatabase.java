package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The local copy of the vault's (cloud store's) item list: path, size and change time per item.
 */
@Singleton
public class VaultDatabase extends SQLiteOpenHelper {

    static final String DB_NAME = "vault.db";
    static final int DB_VERSION = 1;
    public static final String TABLE_ITEMS = "vault_items";

    @Inject
    public VaultDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ITEMS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE, size INTEGER, modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    /** Adds or replaces an item. */
    public void putItem(String path, long size, long modified) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("size", size);
        values.put("modified", modified);
        getWritableDatabase().insertWithOnConflict(TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long getItemCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_ITEMS, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Forgets every item, as at logout. */
    public void clear() {
        getWritableDatabase().delete(TABLE_ITEMS, null, null);
    }
}
