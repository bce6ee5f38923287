package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.minonia.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * The lists of the user's content in the cloud file store: each list is a "view" of the store's
 * items request (see {@link DvClient}), named after the method (getPictures: "pictures").
 */
public class RemoteDataEndPoint implements DataEndPoint {

    private static final String TAG = "RemoteDataEndPoint";

    private final DvClient client;
    private final RemoteDescriptionFactory factory;
    private final Log log;
    private final PlayNowHandler playNowHandler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public RemoteDataEndPoint(DvClient client, RemoteDescriptionFactory factory, Log log, PlayNowHandler playNowHandler) {
        this.client = client;
        this.factory = factory;
        this.log = log;
        this.playNowHandler = playNowHandler;
    }

    /** The parameters of the items request for the query. */
    static Map<String, String> params(String view, ListQueryDto query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("view", view);
        params.put("type", query.getTypeOfItem());
        params.put("repo", query.getRepoName() == null || query.getRepoName().length() == 0 ? null : query.getRepoName());
        if (query instanceof PathListQueryDto) {
            params.put("path", ((PathListQueryDto) query).getPath());
        }
        if (query instanceof SearchQueryDto) {
            params.put("search", ((SearchQueryDto) query).getSearchText());
        }
        params.put("collection", query.getCollectionName());
        params.put("artist", query.getArtistName());
        params.put("genre", query.getGenreName());
        SortInfoDto sort = query.getSorting();
        if (sort != null) {
            params.put("sort", sort.getField());
            params.put("order", sort.getSortType());
        }
        if (query.getStartItem() > 0) {
            params.put("start", String.valueOf(query.getStartItem()));
        }
        if (query.getEndItem() > 0) {
            params.put("end", String.valueOf(query.getEndItem()));
        }
        return params;
    }

    private void list(final String view, final ListQueryDto query,
            final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        callback.onLoadStarted();
        if (executor.isShutdown()) {
            callback.onLoadFinished();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = client.getJson("items", params(view, query));
                    DescriptionContainer<DescriptionItem> container = factory.createContainer(answer, query);
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onSuccess(container);
                    }
                } catch (ModelException e) {
                    log.debug(TAG, "%s failed: %s", view, e.getCode());
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    @Override
    public void getAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("albums", query, callback);
    }

    @Override
    public void getAlbumsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("albumsOfArtist", query, callback);
    }

    @Override
    public void getArtists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("artists", query, callback);
    }

    @Override
    public void getCollections(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("collections", query, callback);
    }

    @Override
    public void getDocumentFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("documentFavorites", query, callback);
    }

    @Override
    public void getDocuments(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("documents", query, callback);
    }

    @Override
    public void getFiles(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("files", query, callback);
    }

    @Override
    public void getGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("gallery", query, callback);
    }

    @Override
    public void getGalleryAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("galleryAlbums", query, callback);
    }

    @Override
    public void getGalleryFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("galleryFavorites", query, callback);
    }

    @Override
    public void getGalleryOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("galleryOfAlbum", query, callback);
    }

    @Override
    public void getGenres(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("genres", query, callback);
    }

    @Override
    public void getLastDownloads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("lastDownloads", query, callback);
    }

    @Override
    public void getLastUploads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("lastUploads", query, callback);
    }

    @Override
    public void getMonthTimelineGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("monthTimelineGallery", query, callback);
    }

    @Override
    public void getMonthTimelineImages(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("monthTimelineImages", query, callback);
    }

    @Override
    public void getMonthTimelineVideos(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("monthTimelineVideos", query, callback);
    }

    @Override
    public void getMovies(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("movies", query, callback);
    }

    @Override
    public void getMoviesOfCollection(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("moviesOfCollection", query, callback);
    }

    @Override
    public void getPictureAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("pictureAlbums", query, callback);
    }

    @Override
    public void getPictureFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("pictureFavorites", query, callback);
    }

    @Override
    public void getPictures(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("pictures", query, callback);
    }

    @Override
    public void getPicturesOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("picturesOfAlbum", query, callback);
    }

    @Override
    public void getPlayNowItems(ListQueryDto query, final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // The play-now list is the app's own queue of cloud songs, not a list of the store.
        List<DescriptionItem> items = playNowHandler.getItems();
        int start = Math.max(1, query.getStartItem());
        int end = query.getEndItem() > 0 ? Math.min(items.size(), query.getEndItem()) : items.size();
        final DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        container.setResultList(new ArrayList<DescriptionItem>(items.subList(Math.min(start - 1, end), end)));
        container.setStartItem(start);
        container.setEndItem(end);
        container.setTotalCount(items.size());
        container.setFinalContainer(true);
        callback.onLoadStarted();
        if (executor.isShutdown()) {
            callback.onLoadFinished();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onLoadFinished();
                if (!callback.isCancelled()) {
                    callback.onSuccess(container);
                }
            }
        });
    }

    @Override
    public void getPlaylists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("playlists", query, callback);
    }

    @Override
    public void getRepositories(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("repositories", query, callback);
    }

    @Override
    public void getSelectedItems(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("selectedItems", query, callback);
    }

    @Override
    public void getSongFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songFavorites", query, callback);
    }

    @Override
    public void getSongs(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songs", query, callback);
    }

    @Override
    public void getSongsOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songsOfAlbum", query, callback);
    }

    @Override
    public void getSongsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songsOfArtist", query, callback);
    }

    @Override
    public void getSongsOfGenre(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songsOfGenre", query, callback);
    }

    @Override
    public void getSongsOfPlaylist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("songsOfPlaylist", query, callback);
    }

    @Override
    public void getVideoFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        list("videoFavorites", query, callback);
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }
}
