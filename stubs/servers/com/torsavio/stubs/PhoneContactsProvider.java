// STAND-IN for the phone's contacts provider (ContactsContract), which Robolectric does not have (README: Stand-ins).
package com.torsavio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's address book for tests, registered with
 * {@code Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY)}:
 * raw contacts, their data rows (queried with the raw contact's account columns, as the platform's
 * data view does), their contacts (ids only), groups and the phone owner's own contact
 * (profile/raw_contacts, profile/data), in an in-memory SQLite database. As on a phone, a change of
 * a raw contact or its data raises its version, a change that is not the sync adapter's marks it
 * dirty, and a delete that is not the sync adapter's only flags the raw contact deleted. Each change
 * is told to the observers of the raw contacts, as a phone tells its contacts' observers.
 */
public class PhoneContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DATA = 3;
    private static final int DATUM = 4;
    private static final int GROUPS = 5;
    private static final int GROUP = 6;
    private static final int PROFILE_RAW_CONTACTS = 7;
    private static final int PROFILE_DATA = 9;
    private static final int CONTACTS = 11;
    private static final String[] TABLES = { null, "raw_contacts", "raw_contacts", "data", "data", "groups", "groups",
            "profile_raw_contacts", null, "profile_data", null, "contacts" };

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        String authority = ContactsContract.AUTHORITY;
        matcher.addURI(authority, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(authority, "raw_contacts/#", RAW_CONTACT);
        matcher.addURI(authority, "data", DATA);
        matcher.addURI(authority, "data/#", DATUM);
        matcher.addURI(authority, "groups", GROUPS);
        matcher.addURI(authority, "groups/#", GROUP);
        matcher.addURI(authority, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        matcher.addURI(authority, "profile/data", PROFILE_DATA);
        matcher.addURI(authority, "contacts", CONTACTS);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                + " send_to_voicemail INTEGER NOT NULL DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        StringBuilder viewColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            viewColumns.append(", data.data").append(i).append(" AS data").append(i);
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0" + columns + ")");
        db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
                + " data.mimetype AS mimetype" + viewColumns + ", raw_contacts.contact_id AS contact_id,"
                + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
                + " raw_contacts.deleted AS deleted FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
        // the contacts that the raw contacts not deleted make up, one each
        db.execSQL("CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id FROM raw_contacts WHERE deleted = 0");
        // the phone owner's own contact (ContactsContract.Profile), apart from the address book
        db.execSQL("CREATE TABLE profile_raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE profile_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL" + columns + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, account_name TEXT,"
                + " account_type TEXT, sourceid TEXT, system_id TEXT, version INTEGER NOT NULL DEFAULT 1,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 1)");
        return true;
    }

    private int match(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean syncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    private static String where(int match, Uri uri, String selection) {
        if (match % 2 == 1) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = match(uri);
        String table = match == DATA || match == DATUM ? "view_data" : TABLES[match];
        return db.query(table, projection, where(match, uri, selection), args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (match == RAW_CONTACTS && !syncAdapter(uri)) {
            row.put("dirty", 1);
        }
        long id = db.insertOrThrow(TABLES[match], null, row);
        if (match == RAW_CONTACTS) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
        } else if (match == DATA) {
            touch(values.getAsLong("raw_contact_id"), uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null, false);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = match(uri);
        Long[] rawContacts = rawContactsOf(match, uri, selection, args);
        int count = db.update(TABLES[match], values, where(match, uri, selection), args);
        for (Long rawContact : rawContacts) {
            touch(rawContact, uri);
        }
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = match(uri);
        String where = where(match, uri, selection);
        if ((match == RAW_CONTACTS || match == RAW_CONTACT) && !syncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            deleted.put("dirty", 1);
            int count = db.update("raw_contacts", deleted, where, args);
            changed();
            return count;
        }
        if (match == RAW_CONTACTS || match == RAW_CONTACT) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where)
                    + ")", args);
        }
        Long[] rawContacts = rawContactsOf(match, uri, selection, args);
        int count = db.delete(TABLES[match], where, args);
        for (Long rawContact : rawContacts) {
            touch(rawContact, uri);
        }
        changed();
        return count;
    }

    /** The raw contacts whose rows a data or raw contact change hits. */
    private Long[] rawContactsOf(int match, Uri uri, String selection, String[] args) {
        if (match != DATA && match != DATUM && match != RAW_CONTACT) {
            return new Long[0];
        }
        Cursor cursor = match == RAW_CONTACT
                ? db.query("raw_contacts", new String[] { "_id" }, where(match, uri, selection), args, null, null, null)
                : db.query("view_data", new String[] { "raw_contact_id" }, where(match, uri, selection), args, null, null,
                        null);
        try {
            Long[] ids = new Long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    /** A raw contact's content changed: a new version, and dirty unless the sync adapter changed it. */
    private void touch(Long rawContactId, Uri uri) {
        if (rawContactId != null) {
            db.execSQL("UPDATE raw_contacts SET version = version + 1" + (syncAdapter(uri) ? "" : ", dirty = 1")
                    + " WHERE _id = ?", new Object[] { rawContactId });
        }
    }
}
