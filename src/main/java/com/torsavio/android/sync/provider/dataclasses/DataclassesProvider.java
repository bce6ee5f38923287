package com.torsavio.android.sync.provider.dataclasses;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.security.Permissions;

/**
 * The dataclasses provider (authority {@code <package>.sync.provider.dataclasses}) over
 * DataclassesDatabaseHelper: "settings" are the dataclass_settings rows, "stats" the
 * dataclass_stats rows, each also by id. Anyone may read; only a caller signed like the app writes.
 */
public class DataclassesProvider extends ContentProvider {

    private static final int SETTINGS = 1;
    private static final int SETTINGS_ID = 2;
    private static final int STATS = 3;
    private static final int STATS_ID = 4;
    private static final String[] TABLES = { null, "dataclass_settings", "dataclass_settings", "dataclass_stats",
            "dataclass_stats" };

    private final UriMatcher fUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase fDatabase;

    @Override
    public boolean onCreate() {
        String authority = getContext().getPackageName() + Dataclasses.PROVIDER_NAME_SUFFIX;
        fUriMatcher.addURI(authority, "settings", SETTINGS);
        fUriMatcher.addURI(authority, "settings/#", SETTINGS_ID);
        fUriMatcher.addURI(authority, "stats", STATS);
        fUriMatcher.addURI(authority, "stats/#", STATS_ID);
        fDatabase = new DataclassesDatabaseHelper(getContext()).getWritableDatabase();
        return fDatabase != null;
    }

    private int match(Uri uri) {
        int match = fUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The selection, narrowed to the row of an id URI. */
    private static String where(int match, Uri uri, String selection) {
        if (match != SETTINGS_ID && match != STATS_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
    }

    private boolean mayWrite() {
        return Permissions.checkSignedAndSelfCall(getContext(), Permissions.READ_WRITE_PROVIDERS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLES[match]);
        Cursor cursor = builder.query(fDatabase, projection, where(match, uri, selection), selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * "refresh": the sync service counts the items of each data class again for the account (arg,
     * else the one it syncs); its PostDataclassStaticsticsHandler writes the counts here.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("refresh".equals(method)) {
            Context context = getContext();
            context.startService(new Intent(context.getPackageName() + ".sync.rpc.ISyncManager")
                    .setPackage(context.getPackageName())
                    .putExtra("action", "sp/action/updateItemsCountDataclassStatistics").putExtra("accountName", arg));
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return (match == SETTINGS_ID || match == STATS_ID ? "vnd.torsavio.cursor.item/" : "vnd.torsavio.cursor.dir/")
                + TABLES[match];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (!mayWrite() || match == SETTINGS_ID || match == STATS_ID) {
            return null;
        }
        fDatabase.insertWithOnConflict("dataclasses", null, name(values.getAsString("dataclass_name")),
                SQLiteDatabase.CONFLICT_IGNORE);
        long id = fDatabase.insert(TABLES[match], null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static ContentValues name(String dataclassName) {
        ContentValues values = new ContentValues();
        values.put("name", dataclassName);
        return values;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (!mayWrite()) {
            return 0;
        }
        int count = fDatabase.update(TABLES[match], values, where(match, uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (!mayWrite()) {
            return 0;
        }
        int count = fDatabase.delete(TABLES[match], where(match, uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
