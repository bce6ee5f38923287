package com.minonia.mct.sdk.contacts.aggregated;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper standing in for the phone's contacts provider (Robolectric has none): SQLite tables
 * raw_contacts and data under the com.android.contacts authority, a contacts view with one contact
 * per raw contact, and a file URI as the thumbnail of a contact with a photo row.
 */
public class TestContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                StringBuilder data = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
                        + " deleted INTEGER DEFAULT 0, sync1 TEXT, dirty INTEGER DEFAULT 1, photo_uri TEXT)");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + data
                        + ", data15 BLOB)");
                d.execSQL("CREATE VIEW data_v AS SELECT data.*, r.starred AS starred, r.contact_id AS contact_id"
                        + " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id");
                d.execSQL("CREATE VIEW contacts_v AS SELECT r._id AS _id, r.starred AS starred,"
                        + " 1 AS in_visible_group, 0 AS photo_file_id, r.photo_uri AS photo_thumb_uri,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id"
                        + " AND mimetype = 'vnd.android.cursor.item/name') AS display_name"
                        + " FROM raw_contacts r WHERE r.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
        case "raw_contacts":
            return "raw_contacts";
        case "data":
            return "data";
        case "contacts":
            return "contacts_v";
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri).equals("data") ? "data_v" : table(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, byId(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, table.equals("data") ? "data1" : "sync1", values);
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
        } else if ("vnd.android.cursor.item/photo".equals(values.getAsString("mimetype"))) {
            File file = new File(getContext().getCacheDir(), "photo" + id);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(values.getAsByteArray("data15"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            db.execSQL("UPDATE raw_contacts SET photo_uri = ? WHERE _id = ?",
                    new Object[] {Uri.fromFile(file).toString(), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, byId(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (table(uri).equals("raw_contacts")) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE "
                    + (byId(uri, selection) == null ? "1" : byId(uri, selection)) + ")", args == null ? new Object[0] : args);
        }
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
