package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

/**
 * Loads a page of a list of the user's content for the screens: the query names the page
 * (start and end item), the sorting and what the list holds; the callback gets the page in
 * the background.
 */
public interface DataEndPoint {

    void getAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getAlbumsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getArtists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getCollections(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getDocumentFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getDocuments(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getFiles(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getGalleryAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getGalleryFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getGalleryOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getGenres(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getLastDownloads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getLastUploads(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getMonthTimelineGallery(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getMonthTimelineImages(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getMonthTimelineVideos(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getMovies(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getMoviesOfCollection(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPictureAlbums(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPictureFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPictures(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPicturesOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPlayNowItems(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getPlaylists(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getRepositories(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSelectedItems(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongs(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongsOfAlbum(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongsOfArtist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongsOfGenre(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getSongsOfPlaylist(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    void getVideoFavorites(ListQueryDto query, AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback);

    /** Stops loading for the screen that closes; callbacks get no more answers. */
    void close();
}
