package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * The lists of the phone's own pictures, videos, songs and documents, read from MediaStore a
 * page at a time, newest first. Lists that only the cloud has (favorites, albums, playlists ...)
 * fail with "err_not_supported".
 */
public class LocalDataEndPoint implements DataEndPoint {

    private static final String TAG = "LocalDataEndPoint";

    private final Context context;
    private final LocalDescriptionFactory factory;
    private final Log log;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public LocalDataEndPoint(Context context, LocalDescriptionFactory factory, Log log) {
        this.context = context;
        this.factory = factory;
        this.log = log;
    }

    private void list(final String typeOfItem, final ListQueryDto query,
            final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        callback.onLoadStarted();
        if (executor.isShutdown()) {
            callback.onLoadFinished();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ListQueryDto local = new ListQueryDto(query);
                local.setTypeOfItem(typeOfItem);
                Cursor cursor = null;
                boolean finished = false;
                try {
                    cursor = factory.query(context, local);
                    int total = cursor == null ? 0 : cursor.getCount();
                    int start = Math.max(1, query.getStartItem());
                    int end = query.getEndItem() >= start ? Math.min(query.getEndItem(), total) : total;
                    List<DescriptionItem> items = new ArrayList<DescriptionItem>();
                    int last = start - 1;
                    if (cursor != null && cursor.moveToPosition(start - 1)) {
                        do {
                            DescriptionItem item = factory.createDescriptionItem(cursor, local, context, true);
                            last = cursor.getPosition() + 1;
                            if (item != null) {
                                items.add(item);
                            }
                        } while (cursor.getPosition() < end - 1 && cursor.moveToNext());
                    }
                    DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
                    container.setResultList(items);
                    container.setStartItem(start);
                    container.setEndItem(last);
                    container.setTotalCount(total);
                    container.setFinalContainer(last >= total);
                    finished = true;
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onSuccess(container);
                    }
                } catch (ModelException e) {
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onError(e);
                    }
                } catch (RuntimeException e) {
                    if (finished) {
                        throw e;
                    }
                    log.debug(TAG, "%s list failed: %s", typeOfItem, e);
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onError(e);
                    }
                } finally {
                    LocalDescriptionHelper.closeCursor(cursor);
                }
            }
        });
    }

    private void unsupported(String view, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        log.debug(TAG, "%s is not kept on the phone", view);
        callback.onError(new ModelException("err_not_supported", view));
    }

    @Override
    public void getAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("albums", callback);
    }

    @Override
    public void getAlbumsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("albumsOfArtist", callback);
    }

    @Override
    public void getArtists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("artists", callback);
    }

    @Override
    public void getCollections(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("collections", callback);
    }

    @Override
    public void getDocumentFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("documentFavorites", callback);
    }

    @Override
    public void getDocuments(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("DOCUMENT", query, callback);
    }

    @Override
    public void getFiles(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("files", callback);
    }

    @Override
    public void getGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("PICTURE", query, callback);
    }

    @Override
    public void getGalleryAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("galleryAlbums", callback);
    }

    @Override
    public void getGalleryFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("galleryFavorites", callback);
    }

    @Override
    public void getGalleryOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("galleryOfAlbum", callback);
    }

    @Override
    public void getGenres(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("genres", callback);
    }

    @Override
    public void getLastDownloads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("lastDownloads", callback);
    }

    @Override
    public void getLastUploads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("lastUploads", callback);
    }

    @Override
    public void getMonthTimelineGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("monthTimelineGallery", callback);
    }

    @Override
    public void getMonthTimelineImages(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("monthTimelineImages", callback);
    }

    @Override
    public void getMonthTimelineVideos(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("monthTimelineVideos", callback);
    }

    @Override
    public void getMovies(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("MOVIE", query, callback);
    }

    @Override
    public void getMoviesOfCollection(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("moviesOfCollection", callback);
    }

    @Override
    public void getPictureAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("pictureAlbums", callback);
    }

    @Override
    public void getPictureFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("pictureFavorites", callback);
    }

    @Override
    public void getPictures(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("PICTURE", query, callback);
    }

    @Override
    public void getPicturesOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("picturesOfAlbum", callback);
    }

    @Override
    public void getPlayNowItems(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("playNowItems", callback);
    }

    @Override
    public void getPlaylists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("playlists", callback);
    }

    @Override
    public void getRepositories(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("repositories", callback);
    }

    @Override
    public void getSelectedItems(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("selectedItems", callback);
    }

    @Override
    public void getSongFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("songFavorites", callback);
    }

    @Override
    public void getSongs(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("SONG", query, callback);
    }

    @Override
    public void getSongsOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("songsOfAlbum", callback);
    }

    @Override
    public void getSongsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("songsOfArtist", callback);
    }

    @Override
    public void getSongsOfGenre(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("songsOfGenre", callback);
    }

    @Override
    public void getSongsOfPlaylist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("songsOfPlaylist", callback);
    }

    @Override
    public void getVideoFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        unsupported("videoFavorites", callback);
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }
}
