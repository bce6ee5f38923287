package com.bridato.syncdrive.android.ui.nab.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Provider;

/**
 * Counts the device's content per data class (photos, videos, music, documents, contacts,
 * messages, call logs) and stores the sizes in MB under "size_map" and the item counts under
 * "count_map" in the ch_prefs preferences, where the data-class screens read them. The handler,
 * when given, gets an empty message once the counts are stored.
 */
public class LocalContentsTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "LocalContentsTask";
    private static final double MB = 1024.0 * 1024.0;
    // the documents that the document list shows (LocalDescriptionFactory.query)
    private static final String DOCUMENT_SELECTION = MediaStore.MediaColumns.MIME_TYPE + " LIKE ? OR "
            + MediaStore.MediaColumns.MIME_TYPE + " LIKE ? OR " + MediaStore.MediaColumns.MIME_TYPE + " = ?";
    private static final String[] DOCUMENT_SELECTION_ARGS = {"application/%", "text/%", "application/pdf"};

    private final Context context;
    private final Log log;
    private final Provider<LocalDescriptionChecker> localDescriptionCheckerProvider;
    private final Handler handler;

    public LocalContentsTask(Context context, Log log,
            Provider<LocalDescriptionChecker> localDescriptionCheckerProvider, Handler handler) {
        this.context = context;
        this.log = log;
        this.localDescriptionCheckerProvider = localDescriptionCheckerProvider;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        HashMap<String, Double> sizes = new HashMap<String, Double>();
        HashMap<String, Double> counts = new HashMap<String, Double>();
        scanMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photos.sync", sizes, counts);
        scanMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "videos.sync", sizes, counts);
        scanMedia(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "music.sync", sizes, counts);
        scanMedia(resolver, MediaStore.Files.getContentUri("external"), "document.sync", sizes, counts);
        count(resolver, ContactsContract.Contacts.CONTENT_URI, "contacts.sync", sizes, counts);
        count(resolver, Uri.parse("content://sms"), "messages.sync", sizes, counts);
        count(resolver, CallLog.Calls.CONTENT_URI, "calllogs.sync", sizes, counts);

        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, "ch_prefs", Context.MODE_PRIVATE);
        prefs.putObject("count_map", counts);
        prefs.putObject("size_map", sizes);
        prefs.commit();
        log.d(TAG, "local contents: sizes %s, counts %s", sizes, counts);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    private void scanMedia(ContentResolver resolver, Uri uri, String type, HashMap<String, Double> sizes,
            HashMap<String, Double> counts) {
        long bytes = 0;
        int items = 0;
        Cursor cursor = query(resolver, uri, new String[] {MediaStore.MediaColumns.SIZE},
                "document.sync".equals(type) ? DOCUMENT_SELECTION : null,
                "document.sync".equals(type) ? DOCUMENT_SELECTION_ARGS : null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    bytes += cursor.getLong(0);
                    items++;
                }
            } finally {
                cursor.close();
            }
        }
        sizes.put(type, bytes / MB);
        counts.put(type, (double) items);
    }

    private void count(ContentResolver resolver, Uri uri, String type, HashMap<String, Double> sizes,
            HashMap<String, Double> counts) {
        int items = 0;
        Cursor cursor = query(resolver, uri, null);
        if (cursor != null) {
            items = cursor.getCount();
            cursor.close();
        }
        sizes.put(type, 0.0);
        counts.put(type, (double) items);
    }

    private Cursor query(ContentResolver resolver, Uri uri, String[] projection) {
        return query(resolver, uri, projection, null, null);
    }

    private Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
            String[] selectionArgs) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, null);
        } catch (RuntimeException e) {
            // No provider for this content, or no permission to read it: it counts as empty.
            log.d(TAG, "cannot read %s: %s", uri, e);
            return null;
        }
    }
}
