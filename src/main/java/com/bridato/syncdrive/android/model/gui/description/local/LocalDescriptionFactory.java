package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto$QueryDensity;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;

import javax.inject.Inject;

/**
 * Reads the phone's pictures, videos, songs and documents from MediaStore as description items,
 * newest first, and makes thumbnails of them.
 */
public class LocalDescriptionFactory {

    private static final String TAG = "LocalDescriptionFactory";
    private static final int THUMBNAIL_SIZE = 256;
    private static final String[] SLIM_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED};

    private final Context context;
    private final Log log;

    @Inject
    public LocalDescriptionFactory(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /** The MediaStore table of the query's item type: PICTURE, MOVIE, SONG or DOCUMENT. */
    static Uri contentUri(String typeOfItem) throws ModelException {
        if ("PICTURE".equals(typeOfItem)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("MOVIE".equals(typeOfItem)) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("SONG".equals(typeOfItem)) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if ("DOCUMENT".equals(typeOfItem)) {
            return MediaStore.Files.getContentUri("external");
        }
        throw new ModelException("err_illegalargument", "no local media of type " + typeOfItem);
    }

    public Cursor query(Context ctx, ListQueryDto query) throws ModelException {
        Uri uri = contentUri(query.getTypeOfItem());
        String[] projection = query.getQueryDensity() == ListQueryDto$QueryDensity.SLIM_QUERY ? SLIM_COLUMNS : null;
        String selection = null;
        String[] args = null;
        if ("DOCUMENT".equals(query.getTypeOfItem())) {
            selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE ? OR " + MediaStore.MediaColumns.MIME_TYPE
                    + " LIKE ? OR " + MediaStore.MediaColumns.MIME_TYPE + " = ?";
            args = new String[]{"application/%", "text/%", "application/pdf"};
        }
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = cr.query(uri, projection, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        log.debug(TAG, "query(%s): %d", query.getTypeOfItem(), cursor == null ? -1 : cursor.getCount());
        return cursor;
    }

    /** The item at the cursor's row, or null when the row names no file. */
    public DescriptionItem createDescriptionItem(Cursor cursor, ListQueryDto query, Context ctx, boolean full) {
        String path = string(cursor, MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        String type = query.getTypeOfItem();
        DescriptionItem item;
        if ("PICTURE".equals(type)) {
            item = new PictureDescriptionItem();
        } else if ("MOVIE".equals(type)) {
            item = new MovieDescriptionItem();
        } else if ("SONG".equals(type)) {
            SongDescriptionItem song = new SongDescriptionItem();
            if (full) {
                song.setArtist(string(cursor, MediaStore.Audio.AudioColumns.ARTIST));
                song.setAlbum(string(cursor, MediaStore.Audio.AudioColumns.ALBUM));
            }
            item = song;
        } else {
            item = new DocumentDescriptionItem();
        }
        item.setLocal(true);
        item.setFileType(type);
        item.setLocalFilePath(path);
        String name = string(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
        item.setFileName(name != null ? name : new File(path).getName());
        item.setTitle(item.getFileName());
        item.setMimeType(string(cursor, MediaStore.MediaColumns.MIME_TYPE));
        int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        if (sizeIndex >= 0) {
            item.setFileSize(cursor.getLong(sizeIndex));
        }
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        if (idIndex >= 0) {
            item.setUri(ContentUris.withAppendedId(contentUriOrNull(type), cursor.getLong(idIndex)).toString());
        }
        int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        if (dateIndex >= 0) {
            Date date = new Date(cursor.getLong(dateIndex) * 1000L);
            item.setCreationDate(date);
            item.setLastModifiedDate(date);
        }
        return item;
    }

    private static Uri contentUriOrNull(String type) {
        try {
            return contentUri(type);
        } catch (ModelException e) {
            return MediaStore.Files.getContentUri("external");
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * The thumbnail of a MediaStore item: the item's file, found by its uri, decoded at about
     * thumbnail size, or a frame of it when the item is a video.
     */
    public Bitmap createThumbnail(Uri uri, long dateModified, boolean hasDateModified, String mimeType,
            byte[] buffer) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
        if (path == null) {
            log.warn(TAG, "createThumbnail(%s): no file", uri);
            return null;
        }
        if (mimeType != null && mimeType.startsWith("video/")) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        return decode(path, buffer);
    }

    public Bitmap createThumbnailFromPath(String path) {
        return decode(path, null);
    }

    private static Bitmap decode(String path, byte[] buffer) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = buffer;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
