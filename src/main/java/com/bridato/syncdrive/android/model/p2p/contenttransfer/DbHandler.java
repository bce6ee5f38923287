package com.bridato.syncdrive.android.model.p2p.contenttransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The target's copy of what the source offers: the files of each media category, the counts of
 * the sync categories (contacts, call logs, sms, mms) and what the user selected of them. The
 * restore reads the selected items from here.
 */
@Singleton
public class DbHandler extends SQLiteOpenHelper {
    static final String DB_NAME = "mct_content.db";

    @Inject
    public DbHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE items (id TEXT, category TEXT, path TEXT, size INTEGER)");
        db.execSQL("CREATE TABLE media (name TEXT PRIMARY KEY, category_id INTEGER, selected INTEGER)");
        db.execSQL("CREATE TABLE sync (name TEXT PRIMARY KEY, count INTEGER, status TEXT, selected INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final synchronized void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("items", null, null);
        db.delete("media", null, null);
        db.delete("sync", null, null);
    }

    /** Replaces what is kept by the given collection; everything starts selected. */
    public final synchronized void store(ItemCollection collection) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("items", null, null);
            db.delete("media", null, null);
            db.delete("sync", null, null);
            for (ItemCategory category : collection.getCategories()) {
                List<Item> items = collection.getItems(category.getName());
                if (items.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("name", category.getName());
                    values.put("count", category.getTotalFiles());
                    values.put("status", "pending");
                    values.put("selected", 1);
                    db.insert("sync", null, values);
                    continue;
                }
                ContentValues media = new ContentValues();
                media.put("name", category.getName());
                media.put("category_id", 0);
                media.put("selected", 1);
                db.insert("media", null, media);
                for (Item item : items) {
                    ContentValues values = new ContentValues();
                    values.put("id", item.getId());
                    values.put("category", category.getName());
                    values.put("path", item.getPath());
                    values.put("size", item.getSize());
                    db.insert("items", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The items of a media category, none when the user deselected it. */
    public final synchronized List<Item> getItems(String category) {
        List<Item> items = new ArrayList<Item>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT i.id, i.path, i.size FROM items i JOIN media m ON m.name = i.category"
                + " WHERE i.category = ? AND m.selected = 1", new String[]{category});
        try {
            while (cursor.moveToNext()) {
                items.add(new Item(cursor.getString(0), cursor.getString(1), null, "pending", cursor.getLong(2), null));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Each media category with its file count and size; categoryId 0 stands for all files. */
    public final synchronized List<MediaTransferableCategory> getMediaCategories(int categoryId) {
        List<MediaTransferableCategory> categories = new ArrayList<MediaTransferableCategory>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT m.name, COUNT(i.id), TOTAL(i.size) FROM media m"
                + " LEFT JOIN items i ON i.category = m.name GROUP BY m.name ORDER BY m.rowid", null);
        try {
            while (cursor.moveToNext()) {
                categories.add(new MediaTransferableCategory(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    /** The count of each sync category (contacts.sync, calllogs.sync, sms, mms...). */
    public final synchronized Map<String, Integer> getSyncCounts() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, count FROM sync ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    public final synchronized void setSyncStatus(String name, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("sync", values, "name = ?", new String[]{name});
    }

    public final synchronized void setSyncSelected(String name, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected ? 1 : 0);
        getWritableDatabase().update("sync", values, "name = ?", new String[]{name});
    }

    public final synchronized void setMediaSelected(String name, int categoryId, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("selected", selected ? 1 : 0);
        getWritableDatabase().update("media", values, "name = ?", new String[]{name});
    }
}
