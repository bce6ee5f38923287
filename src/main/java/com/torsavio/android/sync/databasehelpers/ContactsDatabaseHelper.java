package com.torsavio.android.sync.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cloud contacts database (cloudcontacts.db): the cloud address book's contacts, their data
 * rows by mimetype, groups and memberships, and the accounts; view_data joins each data row with
 * its mimetype and contact.
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cloudcontacts.db";
    private static final int DATABASE_VERSION = 1;
    private static ContactsDatabaseHelper sInstance;
    private final Context mContext;

    /** The one helper of the application. */
    public static synchronized ContactsDatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new ContactsDatabaseHelper(application);
        }
        return sInstance;
    }

    ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cloudcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, wsgid TEXT UNIQUE, guid TEXT,"
                + " display_name TEXT, account_name TEXT, version TEXT, profile INTEGER NOT NULL DEFAULT 0,"
                + " profile_view TEXT, is_default_profile INTEGER NOT NULL DEFAULT 0, buddy_user_id TEXT,"
                + " buddy_user_status TEXT, buddystatus TEXT, review_pending INTEGER NOT NULL DEFAULT 0,"
                + " starred INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, photo_uri TEXT,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER NOT NULL REFERENCES cloudcontacts(_id), mimetype_id INTEGER NOT NULL"
                + " REFERENCES mimetypes(_id), is_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL"
                + " DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 BLOB)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, wsgid TEXT UNIQUE, guid TEXT, title TEXT,"
                + " account_name TEXT, version TEXT, favorite INTEGER NOT NULL DEFAULT 0,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE group_membership (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT,"
                + " contact_id TEXT, person INTEGER, group_guid TEXT, contact_guid TEXT)");
        db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, name TEXT,"
                + " account_type TEXT)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, mimetypes.mimetype AS mimetype,"
                + " cloudcontacts.wsgid AS wsgid, cloudcontacts.guid AS guid, cloudcontacts.account_name AS account_name,"
                + " cloudcontacts.display_name AS display_name FROM data JOIN mimetypes ON"
                + " data.mimetype_id = mimetypes._id JOIN cloudcontacts ON data.contact_id = cloudcontacts._id");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The id of the mimetype, added the first time it is asked for. */
    public synchronized long getMimeTypeId(String mimetype) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("mimetypes", new String[] {"_id"}, "mimetype=?", new String[] {mimetype}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        return db.insert("mimetypes", null, values);
    }
}
