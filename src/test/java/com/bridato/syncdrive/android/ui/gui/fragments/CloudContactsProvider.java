package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The cloud contacts as the contacts sync service's provider holds them (its own issue): Bob
 * (b@example.com) and Cid (c@example.com). Answers the name filter, the guid query and the data
 * rows that the share screen asks for.
 */
public class CloudContactsProvider extends ContentProvider {

    private static final String[][] CONTACTS = {
            {"1", "guid-bob", "Bob", "b@example.com"},
            {"2", "guid-cid", "Cid", "c@example.com"}};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean data = uri.getPath().startsWith("/data");
        boolean filter = uri.getPath().startsWith("/contacts/filter/");
        for (String[] c : CONTACTS) {
            boolean wanted = data ? c[0].equals(args[0]) && args[1].endsWith("email_v2")
                    : filter ? c[2].toLowerCase().contains(uri.getLastPathSegment().toLowerCase())
                    : c[1].equals(args[0]);
            if (wanted) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals("_id") ? c[0] : column.equals("guid") ? c[1]
                            : column.equals("display_name") ? c[2] : column.equals("data1") ? c[3]
                            : column.equals("wsgid") ? "w" + c[0] : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
