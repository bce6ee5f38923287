package com.minonia.mct.sdk.content.extraction;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper standing in for the phone's media, SMS, MMS and call-log providers (Robolectric has
 * none): SQLite tables under the authorities media, sms, mms and call_log, and MMS part data in
 * files.
 */
public class TestPhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers one provider for each authority. */
    public static void install() {
        for (String authority : new String[] { "media", "sms", "mms", "call_log" }) {
            Robolectric.setupContentProvider(TestPhoneProvider.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String media : new String[] { "images", "video", "audio" }) {
                    d.execSQL("CREATE TABLE " + media + " (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
                }
                d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
                d.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER)");
                d.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, date INTEGER, msg_box INTEGER, read INTEGER, sub TEXT, m_type INTEGER, ct_t TEXT)");
                d.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
                d.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, name TEXT, cl TEXT, text TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** Table, row-id selection and the column that ties a row to its message, for a uri. */
    private static String[] route(Uri uri) {
        List<String> s = uri.getPathSegments();
        switch (uri.getAuthority()) {
        case "media":
            return new String[] { s.get(1), s.size() > 3 ? s.get(3) : null, null, null };
        case "sms":
            return new String[] { "sms", s.isEmpty() ? null : s.get(0), null, null };
        case "call_log":
            return new String[] { "calls", s.size() > 1 ? s.get(1) : null, null, null };
        default:
            if (s.isEmpty()) {
                return new String[] { "pdu", null, null, null };
            } else if (s.get(0).equals("part")) {
                return new String[] { "part", s.size() > 1 ? s.get(1) : null, null, null };
            } else if (s.size() == 1) {
                return new String[] { "pdu", s.get(0), null, null };
            }
            return new String[] { s.get(1), null, s.get(1).equals("addr") ? "msg_id" : "mid", s.get(0) };
        }
    }

    private static String where(String[] route, String selection) {
        String where = route[1] != null ? "_id = " + Long.parseLong(route[1])
                : route[2] != null ? route[2] + " = " + Long.parseLong(route[3]) : null;
        if (where == null) {
            return selection;
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] route = route(uri);
        return db.query(route[0], projection, where(route, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] route = route(uri);
        if (route[2] != null) {
            values.put(route[2], route[3]);
        }
        long id = db.insertOrThrow(route[0], null, values);
        return route[0].equals("part") ? ContentUris.withAppendedId(Uri.parse("content://mms/part"), id)
                : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] route = route(uri);
        return db.update(route[0], values, where(route, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] route = route(uri);
        if (route[0].equals("pdu") && route[1] == null && selection == null) {
            // All messages go with their addresses and parts.
            db.delete("addr", null, null);
            db.delete("part", null, null);
        }
        return db.delete(route[0], where(route, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), "part_" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * A phone's messages: two SMS (one received, one sent), a missed call, and a received MMS
     * with a text part, a SMIL part and a picture.
     */
    public static void seedMessages(ContentResolver resolver) throws IOException {
        insert(resolver, "content://sms", "address", "+100", "body", "hello", "date", 1000L, "type", 1, "read", 1);
        insert(resolver, "content://sms", "address", "+200", "body", "hi back", "date", 2000L, "type", 2, "read", 1);
        insert(resolver, "content://call_log/calls", "number", "+300", "date", 3000L, "duration", 0, "type", 3, "new", 1);
        Uri mms = insert(resolver, "content://mms", "date", 4L, "msg_box", 1, "read", 0, "sub", "trip");
        insert(resolver, mms + "/addr", "address", "+400", "type", 137, "charset", 106);
        insert(resolver, mms + "/addr", "address", "insert-address-token", "type", 151, "charset", 106);
        insert(resolver, mms + "/part", "ct", "application/smil", "text", "<smil/>");
        insert(resolver, mms + "/part", "ct", "text/plain", "text", "look");
        Uri picture = insert(resolver, mms + "/part", "ct", "image/jpeg", "name", "beach.jpg");
        OutputStream out = resolver.openOutputStream(picture);
        out.write(PICTURE);
        out.close();
    }

    public static final byte[] PICTURE = { 1, 2, 3, 4, 5 };

    public static Uri insert(ContentResolver resolver, String uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return resolver.insert(Uri.parse(uri), values);
    }
}
