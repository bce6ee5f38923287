package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's media database for tests (Robolectric has none): rows of the images, video and
 * audio tables kept in memory, newest first as asked; an insert tells the table's observers.
 */
public class FakeMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED};
    private final List<Object[]> rows = new ArrayList<>();
    private final List<String> tables = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 ? segments.get(0) + "/" + segments.get(1) : uri.getPath();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        List<Object[]> matching = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (tables.get(i).equals(table(uri))) {
                matching.add(rows.get(i));
            }
        }
        matching.sort(Comparator.comparingLong((Object[] row) -> (Long) row[5]).reversed());
        for (Object[] row : matching) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                int index = java.util.Arrays.asList(COLUMNS).indexOf(column);
                builder.add(index < 0 ? null : row[index]);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new Object[]{id, values.getAsString(MediaStore.MediaColumns.DATA),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), values.getAsLong(MediaStore.MediaColumns.SIZE),
                values.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                values.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)});
        tables.add(table(uri));
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
