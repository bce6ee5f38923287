package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper$ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches one MediaStore table. When it holds more rows than before, the newest row is a new
 * media file: the listener hears of it, or of its coming while its size is still 0. On start it
 * also loads the table's albums (folders) for the listener.
 */
public class MediaTableObserver extends ContentObserver {

    /** Told about new media files and the albums of a table. */
    public interface OnMediaInsertListener {
        void onMediaInsert(MediaType mediaType, DescriptionItem item, int totalCount);

        void onMediaPreInsert(MediaType mediaType, DescriptionItem item);

        void onAlbumListLoaded(MediaType mediaType, List<DescriptionItem> albums);
    }

    private static final String TAG = "MediaTableObserver";

    private final Context context;
    private final MediaType mediaType;
    private final LocalDescriptionFactory factory;
    private final ExcludePathsHelper excludePathsHelper;
    private final Log log;
    private final OnMediaInsertListener listener;
    private final PathsConfig pathsConfig;
    private final FileFactory fileFactory;
    private final ListQueryDto query = new ListQueryDto();
    private int knownCount;

    public MediaTableObserver(Context context, Handler handler, MediaType mediaType, LocalDescriptionFactory factory,
            ExcludePathsHelper excludePathsHelper, LocalDescriptionHelper localDescriptionHelper, Log log,
            OnMediaInsertListener listener, boolean abortedFileInProgress, PathsConfig pathsConfig,
            FileFactory fileFactory) {
        super(handler);
        this.context = context;
        this.mediaType = mediaType;
        this.factory = factory;
        this.excludePathsHelper = excludePathsHelper;
        this.log = log;
        this.listener = listener;
        this.pathsConfig = pathsConfig;
        this.fileFactory = fileFactory;
        query.setTypeOfItem(mediaType == MediaType.PICTURE ? "PICTURE" : mediaType == MediaType.VIDEO ? "MOVIE" : "SONG");
        knownCount = count();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAlbums();
                }
            });
        }
    }

    private ExcludePathsHelper$ContentType contentType() {
        return mediaType == MediaType.PICTURE ? ExcludePathsHelper$ContentType.PICTURES
                : mediaType == MediaType.VIDEO ? ExcludePathsHelper$ContentType.VIDEOS : ExcludePathsHelper$ContentType.MUSIC;
    }

    private int count() {
        Cursor cursor = null;
        try {
            cursor = factory.query(context, query);
            return cursor == null ? 0 : cursor.getCount();
        } catch (ModelException e) {
            return 0;
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = factory.query(context, query);
            int count = cursor == null ? 0 : cursor.getCount();
            if (count > knownCount && cursor.moveToFirst()) {
                DescriptionItem item = factory.createDescriptionItem(cursor, query, context, true);
                if (item != null && !excludePathsHelper.isExcluded(item.getLocalFilePath(), contentType(), pathsConfig)) {
                    File file = fileFactory.createFile(item.getLocalFilePath());
                    if (file.exists() && file.length() > 0) {
                        item.setFileSize(file.length());
                    }
                    if (item.getFileSize() > 0) {
                        listener.onMediaInsert(mediaType, item, count);
                    } else {
                        listener.onMediaPreInsert(mediaType, item);
                    }
                }
            }
            knownCount = count;
        } catch (ModelException e) {
            log.warn(TAG, "onChange: %s", e.getMessage());
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
    }

    /** The folders of the table's files, one item each, named after the folder. */
    void loadAlbums() {
        Set<String> folders = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = factory.query(context, query);
            int dataIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (dataIndex >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                int slash = path == null ? -1 : path.lastIndexOf('/');
                if (slash > 0) {
                    folders.add(path.substring(0, slash));
                }
            }
        } catch (ModelException e) {
            log.warn(TAG, "loadAlbums: %s", e.getMessage());
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
        List<DescriptionItem> albums = new ArrayList<DescriptionItem>();
        for (String folder : folders) {
            DescriptionItem album = new DescriptionItem();
            album.setLocal(true);
            album.setLocalFilePath(folder);
            album.setCollectionName(new File(folder).getName());
            album.setTitle(album.getCollectionName());
            albums.add(album);
        }
        listener.onAlbumListLoaded(mediaType, albums);
    }
}
