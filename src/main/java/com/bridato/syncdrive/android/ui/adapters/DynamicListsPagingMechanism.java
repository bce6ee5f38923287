/*
 * Loads a paged list of description items from a local or remote data endpoint and keeps the
 * loaded pages, called containers, in a cache whose size is bounded per list and across all lists.
 * The query mode picks the endpoint once, in the constructor. callDataFillMethod sends each page
 * request, by item type, to the matching endpoint method, and every request reports back through
 * the one guiCallback. On success the callback records the container through processContainer,
 * updates the adapter and may fall back to a remote reload. The static maxSize, totalPageCount and
 * listeners fields are shared by every instance, so one list can ask the others to give up
 * containers. Instances register themselves on construction and must be unregistered with release.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Provider;

/**
 * Implements OnDescriptionContainerListener so that other instances in the shared registry can ask
 * it for its container count and tell it to shed containers.
 */
public class DynamicListsPagingMechanism extends AbstractListPagingMechanism implements Constants,
        OnDescriptionContainerListener {

    /**
     * Shared by all instances, so a change made by one constructor changes the per-list container
     * cap for every list. It is also the cap on the size of corruptedRequests and the base for
     * neighbourRange.
     */
    private static int maxSize = 10;

    /**
     * Sum of the container counts of all registered instances. It is recomputed only inside
     * freeContainers, and each constructor compares it with its own totalPageLimit to decide
     * whether to free containers first.
     */
    private static int totalPageCount = 0;

    /**
     * Registry of live instances, shared by all of them. Each constructor removes and then re-adds
     * itself, so an instance appears once, and release removes it again.
     */
    private static ArrayList<OnDescriptionContainerListener> listeners = new ArrayList<OnDescriptionContainerListener>();

    /**
     * Chooses how getContainerToRemove picks its victim. The default picks the container that has
     * gone longest without access among those outside neighbourRange.
     */
    private CacheMaintenanceAlgorithm cacheAlgorithm = CacheMaintenanceAlgorithm.REMOVE_OLDEST_BUT_NOT_NEIGHBOURS;
    /**
     * Number of containers held by the other registered instances, as last counted by
     * recalculateTotalOffset or freeContainers. ensureCapacity adds it to this list's own count to
     * check the global limit.
     */
    private int otherPageCount = 0;
    /**
     * Pages within this distance of a new page are treated as neighbours and are not preferred for
     * eviction. Math.round rounds half up, so maxSize 10 gives 3 and maxSize 29 gives 7. The value
     * is recomputed after the constructor adjusts maxSize.
     */
    private int neighbourRange = Math.round(maxSize * 0.25f);

    /**
     * Cleared through disableAutoLoad. While it is false, onSuccess never falls back to
     * reloadFromRemote.
     */
    boolean autoLoadEnabled = true;

    /**
     * Set true when onSuccess gets a non-null container or when onError runs. It is read through
     * isResponseReceived.
     */
    boolean responseReceived = false;

    /**
     * Start items of pages that refreshCorruptedList has re-requested, with their retry state. The
     * queue holds at most maxSize entries, and the oldest entry is dropped to make room.
     */
    private Queue<CorruptedRequestParams> corruptedRequests = new ConcurrentLinkedQueue<CorruptedRequestParams>();

    /**
     * Cap on the containers held by all instances together. It comes from the device properties,
     * or is twice maxSize in RAM cache mode.
     */
    private final int totalPageLimit;
    /**
     * When true, pages are restored from ramContainerHandler by refreshFromRamCache,
     * refreshCorruptedList does nothing, isSameContent reports every pair as different and
     * cacheContainer stores nothing.
     */
    private boolean ramCacheMode = false;

    /**
     * Holds containers keyed by query hash code. Pages are stored through cacheContainer and
     * isSameContent, read back in refreshFromRamCache and trimmed after freeContainers frees
     * containers.
     */
    private final RamDescriptionContainerHandler ramContainerHandler;

    /**
     * Decides whether an error counts as an offline error that is handled silently, and whether
     * progress is hidden when a null result arrives.
     */
    final OfflineModeManager offlineModeManager;

    /**
     * Only one of the two providers is used, chosen by the query mode in the constructor.
     */
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;

    private final PageCountHelper pageCountHelper;
    /**
     * Upper bound for maxSize: maxSize is clamped to one less than this value outside RAM cache
     * mode.
     */
    private final int pagesPerPage;
    /**
     * Mode 2 selects the local endpoint and mode 1 the remote one. Any other value makes the
     * constructor throw.
     */
    private int mode;
    final DataStorage dataStorage;
    /**
     * When true, resumeLoading shows progress for an empty list and the callbacks hide it again
     * once a load finishes.
     */
    final boolean refreshOnResume;

    /**
     * The single callback passed with every endpoint request. It is cancelled by release,
     * cancelRequests and resetList.
     */
    final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> guiCallback;

    /**
     * Removing single items is not supported: the call only logs and returns -1.
     */
    @Override
    public final int removeItem(AbstractDescriptionItem item) {
        mLog.debug("DynamicListsPagingMechanism", "removeItem, not supported!");
        return -1;
    }

    /**
     * The order matters. The cache limits are set first because they depend on RAM cache mode.
     * Then the global count is checked and the instance registers itself. The activity is attached
     * before the page size and maxSize are computed, and the endpoint and callback come last. The
     * constructor throws RuntimeException for a query mode other than 1 or 2.
     */
    public DynamicListsPagingMechanism(Log log,
            ApiConfigManager apiConfigManager,
            Storage storage,
            AuthenticationStorage authenticationStorage,
            Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider,
            DataStorage dataStorage,
            DeviceProperties deviceProperties,
            OfflineModeManager offlineModeManager,
            PageCountHelper pageCountHelper,
            DialogFactory dialogFactory,
            ToastFactory toastFactory,
            WarningFactory warningFactory,
            BaseActivityUtils baseActivityUtils,
            ActivityRuntimeState activityRuntimeState,
            PagingActivity activity,
            PagingAdapter<DescriptionItem> adapter, ListQueryDto q,
            RamDescriptionContainerHandler ramContainerHandler,
            boolean refreshOnResume) {
        super(log, storage, authenticationStorage, toastFactory, warningFactory, baseActivityUtils, activityRuntimeState,
                dialogFactory);
        this.dataStorage = dataStorage;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        // Read before the limits because both totalPageLimit and pagesPerPage depend on it.
        this.ramCacheMode = apiConfigManager.isRamCacheModeEnabled();
        this.offlineModeManager = offlineModeManager;
        this.pageCountHelper = pageCountHelper;
        this.ramContainerHandler = ramContainerHandler;
        // In RAM cache mode both limits come from the current shared maxSize. For example, maxSize
        // 10 gives a total limit of 20 and 10 pages per list.
        if (!this.ramCacheMode) {
            this.totalPageLimit = deviceProperties.getMaxTotalPages();
            this.pagesPerPage = deviceProperties.getMaxPagesPerList();
        } else {
            this.totalPageLimit = maxSize * 2;
            this.pagesPerPage = maxSize;
        }
        // If the registered lists already hold as many containers as the limit allows, ask the
        // others to shed containers. Otherwise just count what the other lists hold.
        if (totalPageCount >= totalPageLimit) {
            freeContainers();
        } else {
            recalculateTotalOffset();
        }
        // Removing first keeps a single registry entry even if this instance was somehow already
        // present.
        listeners.remove(this);
        listeners.add(this);
        this.pagingAdapter = adapter;
        this.query = q;
        this.refreshOnResume = refreshOnResume;

        //setting the paging activity
        attachActivity(activity);

        // The page size depends on the query. It is later used as the divisor that turns start
        // items into page numbers during eviction.
        pageSize = this.pageCountHelper.getPageSize(this.query);
        // A page size of 0 or less skips this step, which also avoids dividing by zero. Example
        // outside RAM cache mode: page size 50, maxSize 10, 30 pages per list gives min(max(10,
        // 39), 29) = 29.
        if (pageSize > 0) {
            // Because maxSize is static, this recalculation changes the cap for every open list,
            // not only this one.
            if (!ramCacheMode)
                maxSize = Math.min(Math.max(maxSize, 2000 / pageSize - 1), this.pagesPerPage - 1);
            mLog.debug("DynamicListsPagingMechanism", "mMaxSize: %d, mTP: %d, mPP: %d", maxSize,
                    totalPageLimit, this.pagesPerPage);
        }
        mode = query.getMode();
        // Recomputed here because maxSize may have changed just above. The field initializer used
        // the older value.
        neighbourRange = Math.round(maxSize * 0.25f);
        if (2 == mode) {
            dataEndPoint = this.localEndPointProvider.get();
        } else if (1 == mode) {
            dataEndPoint = this.remoteEndPointProvider.get();
        } else {
            throw new RuntimeException("mode not passed to " + this.getClass().getCanonicalName());
        }

        // Receives the results of every request made by callDataFillMethod. Its handlers read this
        // instance's fields directly.
        guiCallback = new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(
                this.mLog) {

            // Refreshes the adapter when run, and only if an adapter is still attached.
            protected Runnable uiRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pagingAdapter != null) {
                        pagingAdapter.refresh();
                    }
                }
            };

            // Hides the loading indicator at once, then does all further work on the UI thread. If
            // no activity is attached, the container is dropped without being processed.
            @Override
            public final void onSuccess(final DescriptionContainer<DescriptionItem> dc) {
                loadingIndicator.hide();

                mLog.debug("DynamicListsPagingMechanism", "onSuccess consumeOnSuccessCallback");
                Activity act = getActivity();
                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // After release both references are gone, so a late response does
                            // nothing.
                            if (pagingAdapter != null && getProgressTracker() != null) {
                                // Captured before onLoadFinished so the auto-reload checks below
                                // know whether a load was still marked as running when this result
                                // arrived.
                                final boolean wasProgress = guiCallback.isLoading();
                                String type = null;

                                onMainMenuReturn();

                                // For path queries the path is kept so that the auto-reload test
                                // below can tell whether this is the root folder "/". Other
                                // queries use an empty string.
                                if (query instanceof PathListQueryDto) {
                                    PathListQueryDto pathQ = (PathListQueryDto) query;
                                    type = pathQ.getPath();
                                } else {
                                    type = "";
                                }

                                getProgressTracker().onLoadFinished();
                                // Progress is hidden when there is a result, or when there is none
                                // because the app is offline. A null result while online leaves
                                // the progress showing.
                                if (refreshOnResume && (dc != null || dc == null && offlineModeManager.isOffline())) {
                                    progressHelper.hideProgress(getActivity(), progressKey);
                                }

                                if (dc == null) {
                                    mLog.debug("DynamicListsPagingMechanism", "response is null, return");
                                } else {
                                    responseReceived = true;
                                    // An empty result while connected is shown as "no results",
                                    // but the container is still processed so that the zero total
                                    // count is recorded.
                                    if (dc.getTotalCount() <= 0
                                            && networkStatus.isConnected()) {
                                        pagingAdapter.handleProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                                        boolean isUpdate = processContainer(dc);
                                        pagingAdapter.onDataSetChanged(false, 0, dc, isUpdate);
                                    } else {
                                        boolean isUpdate = processContainer(dc);
                                        // Reached with a non-empty result, or with an empty one
                                        // while offline. processContainer runs before the adapter
                                        // is told about the change, so the cache already holds the
                                        // new page.
                                        if (dc.getTotalCount() > 0) {
                                            pagingAdapter.onDataSetChanged(false, 0, dc, isUpdate);
                                        } else {
                                            // An empty offline search result stops here, before
                                            // any auto-reload.
                                            if (query instanceof SearchQueryDto) {
                                                pagingAdapter.handleProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                                                return;
                                            }
                                            // Other empty offline results go to the adapter as a
                                            // model error, together with whether this container is
                                            // the final one.
                                            pagingAdapter.onDataSetNotProvided(new ModelException("err_need_clear_thumbnails"), dc.isFinalContainer());
                                        }
                                        if (autoLoadEnabled) {
                                            // The fallback applies only to an empty offline result
                                            // whose item type is not "ALL", or to one at the root
                                            // path "/". It acts only if no load was marked as
                                            // running: local mode reloads from remote, and remote
                                            // mode with no items only logs.
                                            if (dc.getTotalCount() == 0 && !networkStatus.isConnected() && (!query.getTypeOfItem().equals("ALL") || type.equals("/"))) {
                                                if (wasProgress == false) {
                                                    if (2 == query.getMode()) {
                                                        reloadFromRemote();
                                                    } else if (1 == query.getMode() && totalItemCount == 0) {
                                                        mLog.debug("DynamicListsPagingMechanism", "empty remote: query: %s", query);
                                                    }
                                                }
                                            } else if (2 == query.getMode()
                                                    && !dataStorage.isPublicFileStorageConnected2(
                                                    "DynamicListsPagingMechanism",
                                                    HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                                                    && totalItemCount == 0) {
                                                reloadFromRemote();
                                                if (pagingHost != null) {
                                                    pagingHost.onReloadFromRemote();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // Reports the failure to the adapter, the host and the progress helper, then lets the
            // base class handle it. After that, local mode retries the load. Remote mode shows the
            // error only if no load was marked as running and the error is not an offline error.
            @Override
            public final void onError(Exception errorCause) {
                mLog.debug("DynamicListsPagingMechanism", "onError(%s)",
                        errorCause);
                // The offline check runs only when offline mode is enabled. Otherwise every error
                // counts as online.
                boolean isOffline = false;
                if (DynamicListsPagingMechanism.this.offlineModeManager
                        .isOfflineModeEnabled()) {
                    isOffline = isOfflineError(errorCause, query);
                }

                // Marked as received even on failure, so isResponseReceived reports that the
                // request has completed either way.
                responseReceived = true;
                final boolean wasProgress = this.isLoading();

                loadingIndicator.hide();

                if (pagingAdapter != null) {
                    // Passes false as the final-container flag because no container came back.
                    pagingAdapter.onDataSetNotProvided(errorCause, false);
                }
                if (pagingHost != null) {
                    pagingHost.onLoadFailed();
                }

                if (refreshOnResume) {

                    progressHelper.hideProgress(getActivity(), progressKey);
                }

                if (errorCause != null) {
                    String msg = errorCause.getMessage();
                    if (!TextUtils.isEmpty(msg)) {
                        mLog.debug("DynamicListsPagingMechanism", "onError(), msg: %s",
                                msg);
                    }
                }

                // Runs after the local cleanup, so the adapter and host have already been told
                // about the failure.
                super.onError(errorCause);
                boolean isError = false;
                // A ModelException with code "err_cannot_login" suppresses the retry and the error
                // display below, unless the request was cancelled.
                if (errorCause != null) {
                    // Hunting for cannot-login error
                    if (!cancelled && errorCause instanceof ModelException) {
                        if ("err_cannot_login".equals(((ModelException) errorCause).getCode())) {
                            isError = true;
                        }
                    }
                }

                // Cancelled requests end here without a retry or a message.
                if (!cancelled && !isError) {
                    if (2 == query.getMode()) {
                        retryLoad();
                    } else if (!wasProgress) {
                        if (isOffline == false) {
                            handleError(errorCause);
                        } else {
                            mLog.debug("DynamicListsPagingMechanism",
                                    "onError, entered offline mode, silent it");
                        }
                    }
                }
            }
        };

        // The callback gets the application context, not the activity, and only when an activity
        // is attached.
        if (getActivity() != null) {
            guiCallback.setContext(getActivity().getApplicationContext());
        }
    }

    /**
     * Sends the query to the endpoint method that matches its item type string. The result comes
     * back through guiCallback. Some types share a method: "RECENT", "ALL" and the shared-folder
     * file types all use getFiles, the timeline variants reuse the album and collection methods,
     * and every "_SELECTED" type uses getSelectedItems.
     */
    @Override
    protected final void callDataFillMethod(ListQueryDto query) {
        mLog.debug("DynamicListsPagingMechanism", "callDataFillMethod query.getTypeOfItem(): %s",
                query.getTypeOfItem());
        // A type that matches no branch sends no request, so the callback is never called for that
        // query.
        if ("MOVIE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMovies(query, guiCallback);
        } else if ("VIDEO_FAVORITES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getVideoFavorites(query, guiCallback);
        } else if ("SONG".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongs(query, guiCallback);
        } else if ("SONG_FAVORITES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongFavorites(query, guiCallback);
        } else if ("PICTURE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPictures(query, guiCallback);
        } else if ("PICTURE_FAVORITES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPictureFavorites(query, guiCallback);
        } else if ("MONTH_TIMELINE_IMAGES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMonthTimelineImages(query, guiCallback);
        } else if ("GALLERY".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGallery(query, guiCallback);
        } else if ("GALLERY_FAVORITES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGalleryFavorites(query, guiCallback);
        } else if ("MONTH_TIMELINE_GALLERY".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMonthTimelineGallery(query, guiCallback);
        } else if ("MONTH_TIMELINE_VIDEOS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMonthTimelineVideos(query, guiCallback);
        } else if ("DOCUMENT".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getDocuments(query, guiCallback);
        } else if ("DOCUMENT_FAVORITES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getDocumentFavorites(query, guiCallback);
        } else if ("RECENT".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getFiles(query, guiCallback);
        } else if ("ALL".equals(query.getTypeOfItem())

                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(query.getTypeOfItem())
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(query.getTypeOfItem())) {
            ((DataEndPoint) dataEndPoint).getFiles(query, guiCallback);
        } else if ("ALBUMS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getAlbums(query, guiCallback);
        } else if ("ARTISTS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getArtists(query, guiCallback);
        } else if ("GENRES".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGenres(query, guiCallback);
        } else if ("PLAYLISTS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPlaylists(query, guiCallback);
        } else if ("COLLECTIONS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getCollections(query, guiCallback);
        } else if ("PICTURE_ALBUMS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPictureAlbums(query, guiCallback);
        } else if ("GALLERY_ALBUMS".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGalleryAlbums(query, guiCallback);
        } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongsOfAlbum(query, guiCallback);
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongsOfArtist(query, guiCallback);
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongsOfGenre(query, guiCallback);
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(query.getTypeOfItem()) || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(query.getTypeOfItem()) || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSongsOfPlaylist(query, guiCallback);
        } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(query.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(query.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMoviesOfCollection(query, guiCallback);

        } else if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(query.getTypeOfItem())
                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(query.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPicturesOfAlbum(query, guiCallback);
        } else if ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPicturesOfAlbum(query, guiCallback);
        } else if ("GALLERY_WITH_SPECIFIC_ALBUM".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGalleryOfAlbum(query, guiCallback);
        } else if ("GALLERY_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getGalleryOfAlbum(query, guiCallback);
        } else if ("MOVIES_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getMoviesOfCollection(query, guiCallback);
        } else if ("ALBUM_WITH_SPECIFIC_ARTIST".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getAlbumsOfArtist(query, guiCallback);
        } else if ("LAST_UPLOAD".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getLastUploads(query, guiCallback);
        } else if ("LAST_DOWNLOAD".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getLastDownloads(query, guiCallback);
        } else if ("REPOSITORY".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getRepositories(query, guiCallback);
        } else if ("PLAY_NOW_ITEM".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getPlayNowItems(query, guiCallback);
        } else if ("PICTURE_SELECTED".equals(query.getTypeOfItem())
                || "PICTURE_ALBUMS_SELECTED".equals(query.getTypeOfItem())
                || "GALLERY_SELECTED".equals(query.getTypeOfItem())
                || "GALLERY_ALBUMS_SELECTED".equals(query.getTypeOfItem())
                || "VIDEO_SELECTED".equals(query.getTypeOfItem())
                || "VIDEO_PLAYLIST_SELECTED".equals(query.getTypeOfItem())
                || "SONG_SELECTED".equals(query.getTypeOfItem())
                || "SONG_PLAYLIST_SELECTED".equals(query.getTypeOfItem())
                || "FOLDERS_SELECTED".equals(query.getTypeOfItem())
                || "DOCUMENT_SELECTED".equals(query.getTypeOfItem())) {

            ((DataEndPoint) dataEndPoint).getSelectedItems(query, guiCallback);
        }

    }

    /**
     * Tears the instance down. It resets its state, leaves the shared registry so other lists no
     * longer count or free its containers, cancels the callback, drops its containers and closes
     * the endpoint. It then hides progress and clears its host, adapter and progress key, so any
     * result that still reaches onSuccess is ignored.
     */
    @Override
    public final void release() {
        resetState();
        listeners.remove(this);
        mLog.debug("DynamicListsPagingMechanism", "remaining pagingMechanism: %d",
                listeners.size());
        guiCallback.cancel();
        this.containers.clear();

        if (currentContainer != null) {
            currentContainer = null;
        }

        ((DataEndPoint) dataEndPoint).close();

        progressHelper.hideProgress(getActivity(), progressKey);
        pagingHost = null;
        pagingAdapter = null;
        this.progressKey = null;
    }

    public final boolean isResponseReceived() {
        return responseReceived;
    }

    /**
     * No count of pending requests is kept here, so this always reports zero.
     */
    @Override
    public final int getPendingCount() {
        return 0;
    }

    @Override
    public final void cancelRequests() {
        guiCallback.cancel();
        progressHelper.hideProgress(getActivity(), progressKey);
    }

    /**
     * Used only in RAM cache mode. It looks up a stored container by the query's hash code. On a
     * hit, the container is marked as restored from RAM and as needing a reload, then shown at
     * once. On a miss, a NullDescriptionContainer placeholder takes the page's slot. The query is
     * also limited to two concurrent queries.
     */
    @Override
    protected final void refreshFromRamCache(ListQueryDto query,
            int pageSize) {
        if (ramCacheMode) {
            query.setMaxAllowedConcurrentQueries(2);
            DescriptionContainer<DescriptionItem> dc = null;
            dc = (DescriptionContainer<DescriptionItem>) this.ramContainerHandler.get(query.hashCode());
            if (dc != null) {
                mLog.debug("DynamicListsPagingMechanism", "refreshList, get existing dc from ram");

                dc.setNeedToReload(true);
                dc.setFromRamCache(true);
                addContainer(dc);
                // A cached total count is used only when no total is known yet. For example, a
                // cached count of 120 replaces 0 but not an existing 118.
                if (totalItemCount == 0)
                    updateTotalCount(dc.getTotalCount());
                if (pagingAdapter != null) {
                    pagingAdapter.onDataSetChanged(false, 0, dc, false);
                }
            } else {
                // The placeholder receives both the requested page size and this list's own page
                // size.
                NullDescriptionContainer nullDc = new NullDescriptionContainer(pageSize, this.pageSize);
                addContainer(nullDc);
            }
        }
    }

    /**
     * Re-requests the page that starts at startItem. Nothing happens while the loading indicator
     * shows or in RAM cache mode. The first call for a start item requests the page and records
     * it. Later calls retry only after processContainer has marked that page as arrived again, and
     * at most twice. For example, retryCount 0 leads to a request and becomes 1, then 2 after the
     * next response, and from then on calls only log.
     */
    public final void refreshCorruptedList(int startItem) {
        boolean isCalled = false;
        if (this.loadingIndicator.isShowing() || ramCacheMode)
            return;

        CorruptedRequestParams corruptedRequestParams = new CorruptedRequestParams(startItem);

        if (!corruptedRequests.contains(corruptedRequestParams)) {
            mLog.debug("DynamicListsPagingMechanism",
                    "refreshCorruptedList, initial call for startItem: %d", startItem);
            requestPage(startItem);
            // Dropping the oldest entry before adding keeps the queue at no more than maxSize
            // entries, as long as maxSize is unchanged.
            if (corruptedRequests.size() >= maxSize) {
                corruptedRequests.poll();
            }
            corruptedRequests.offer(corruptedRequestParams);
            isCalled = true;
        } else {
            // Entries are updated in place while the queue's lock is held.
            synchronized (corruptedRequests) {
                for (CorruptedRequestParams param : corruptedRequests) {
                    if (param == null)
                        continue;
                    if (param.startItem == startItem) {
                        // needsReload is cleared after each retry, so a second retry waits for
                        // another container with that start item to arrive.
                        if (param.retryCount < 2 && param.needsReload) {
                            mLog.debug("DynamicListsPagingMechanism",
                                    "refreshCorruptedList, %d call for startItem: %d",
                                    param.retryCount, param.startItem);
                            requestPage(startItem);
                            param.retryCount += 1;
                            param.needsReload = false;
                            isCalled = true;
                        } else {
                            mLog.debug("DynamicListsPagingMechanism",
                                    "refreshCorruptedList,  startItem: %d is still on load",
                                    param.startItem);
                        }
                    }
                }
            }
        }

        if (!isCalled) {
            mLog.debug("DynamicListsPagingMechanism",
                    "refreshCorruptedList,  do nothing for startItem: %d", startItem);
        }
    }

    /**
     * Shows progress only for a list that has no containers yet and is set to refresh on resume.
     */
    @Override
    public final void resumeLoading() {
        if (getProgressTracker() != null && refreshOnResume
                && containers.size() == 0) {
            progressHelper.showProgress(getActivity(), progressKey);
        }
    }

    /**
     * Cancels whatever the base class has pending when the screen pauses.
     */
    @Override
    public final void onPause() {
        cancelPending();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    /**
     * Called for every non-null result. Entries in corruptedRequests for the same start item are
     * marked as needing a reload, which is what allows refreshCorruptedList to retry them. The
     * container is then added and the total count updated. The returned flag is whatever
     * addContainer reports, and onSuccess passes it to the adapter as its update flag.
     */
    protected final boolean processContainer(final DescriptionContainer<DescriptionItem> dc) {
        int startOffset = dc.getStartItem();
        // The contains check skips the loop when this page was never re-requested.
        if (corruptedRequests.contains(new CorruptedRequestParams(startOffset))) {
            for (CorruptedRequestParams param : corruptedRequests) {
                if (param == null) {
                    continue;
                }
                if (param.startItem == startOffset) {
                    param.needsReload = true;
                }
            }
        }
        final boolean isUpdate = addContainer(dc);
        updateTotalCount(dc.getTotalCount());

        return isUpdate;
    }

    /**
     * Builds the request for the visible range from a copy of the base query, so the base query
     * itself is never changed. The end is clamped to the total count when one is known. For
     * example, first item 40 with 20 visible items and a total of 50 gives start 40 and end 50. A
     * total of 0 means unknown, so the end stays at 60.
     */
    @Override
    protected final ListQueryDto prepareQuery(int firstVisibleItem, int visibleItemCount, String previousNSFilterID, String newNSFilterID) {
        mLog.debug("DynamicListsPagingMechanism", "prepareQuery(firstVisibleItem = %d, visibleItemCount = %d)",
                firstVisibleItem, visibleItemCount);
        ListQueryDto query = null;
        // Each known query subtype is copied with its own copy constructor so its extra fields
        // carry over. Any other type is copied as a plain ListQueryDto.
        if (this.query instanceof PathListQueryDto) {
            query = new PathListQueryDto((PathListQueryDto) this.query);
        } else if (this.query instanceof SearchQueryDto) {
            query = new SearchQueryDto((SearchQueryDto) this.query);
        } else if (this.query instanceof SongGroupsQueryDto) {
            query = new SongGroupsQueryDto((SongGroupsQueryDto) this.query);
        } else if (this.query instanceof ShareResourcesQueryDto) {
            query = new ShareResourcesQueryDto((ShareResourcesQueryDto) this.query);
        } else {
            query = new ListQueryDto(this.query);
        }
        query.setStartItem(firstVisibleItem);

        int end = firstVisibleItem + visibleItemCount;

        if (totalItemCount != 0 && end > totalItemCount)
            end = totalItemCount;

        query.setEndItem(end);
        // The date range is copied over from the base query onto the new one.
        query.setDateRange(this.query.getDateRange());
        return query;
    }

    /**
     * In RAM cache mode every pair counts as different. Otherwise dc2 is first stored in the RAM
     * cache unless it came from there or is a placeholder. The two containers match only when
     * their start, end and total count are equal and their lists have the same non-zero size.
     * Every item pair must also be non-null and carry equal, non-empty content tokens. Two empty
     * lists count as different.
     */
    @Override
    protected final boolean isSameContent(DescriptionContainer dc1, DescriptionContainer dc2) {
        if (this.ramCacheMode)
            return false;

        if (!dc2.isFromRamCache() && !dc2.isNull())
            this.ramContainerHandler.put(dc2);

        if (dc1.getStartItem() == dc2.getStartItem() && dc1.getEndItem() == dc2.getEndItem()
                && dc1.getTotalCount() == dc2.getTotalCount()) {
            List dc1ResultList = dc1.getResultList();
            List dc2ResultList = dc2.getResultList();
            DescriptionItem item1 = null, item2 = null;

            if (dc1ResultList != null && dc2ResultList != null) {
                if (dc1ResultList.size() == dc2ResultList.size() && dc1ResultList.size() > 0) {
                    for (int i = 0; i < dc1ResultList.size(); i++) {
                        item1 = (DescriptionItem) dc1ResultList.get(i);
                        item2 = (DescriptionItem) dc2ResultList.get(i);

                        if (item1 != null && item2 != null && !TextUtils.isEmpty(item1.getContentToken()) && !TextUtils.isEmpty(item2.getContentToken())) {
                            if (TextUtils.equals(item1.getContentToken(), item2.getContentToken())) {
                                continue;
                            } else {
                                return false;
                            }
                        } else
                            return false;
                    }
                } else
                    return false;
            } else
                return false;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs when this list holds more than maxSize containers, or when it and the other lists
     * together exceed totalPageLimit. For example, with maxSize 10 and 11 containers, at most one
     * container is evicted here. freeContainers then asks the other lists to shrink and recounts
     * the total.
     */
    @Override
    protected final void ensureCapacity(DescriptionContainer newDc) {
        if (containers.size() > maxSize || otherPageCount + containers.size() > totalPageLimit) {
            DescriptionContainer<DescriptionItem> toRemove = getContainerToRemove(newDc);
            if (toRemove != null) {
                removeContainer(toRemove);
            }

            freeContainers();
        }
    }

    /**
     * Only real containers fetched in this session are stored. Placeholders and containers
     * restored from RAM are skipped, and nothing is stored in RAM cache mode.
     */
    @Override
    protected final void cacheContainer(DescriptionContainer newDc) {
        if (!this.ramCacheMode && !newDc.isFromRamCache() && !newDc.isNull()) {
            this.ramContainerHandler.put(newDc);
        }
    }

    /**
     * Picks the container to evict to make room for forNew, or returns null when forNew is null.
     * The container is only chosen here; removing it is left to the caller.
     */
    private DescriptionContainer<DescriptionItem> getContainerToRemove(
            DescriptionContainer<DescriptionItem> forNew) {
        DescriptionContainer<DescriptionItem> toRemove = null;

        if (forNew == null) {
            return toRemove;
        }

        switch (cacheAlgorithm) {
            case REMOVE_FARTHEST:
                // Assumes containers is non-empty and ordered by start item. Example: min 0,
                // max 400, mid 200. A new page at 100 evicts the last page and one at 300 evicts
                // the first.
                int last = containers.size() - 1;
                int min = containers.get(0).getStartItem(), max = containers.get(last)
                        .getStartItem(), mid = (min + max) / 2, newStartItem = forNew
                        .getStartItem();

                boolean removeLast = newStartItem <= mid;
                toRemove = removeLast ? containers.get(last) : containers.get(0);

                mLog.debug(
                        "DynamicListsPagingMechanism",
                        "getContainerToRemove: algo=farthest; min=%d, max=%d, mid=%d, newStartItem=%d, removeLast=%b",
                        min, max, mid, newStartItem, removeLast);
                break;
            // Containers within neighbourRange pages of the new page get an interval of 0, and the
            // others get their time since last access, measured from the new container's
            // timestamp. The largest interval wins, and because ties go to the later container, a
            // neighbour is picked only when no farther container has a positive interval.
            // Containers with start item 0 or 1 are never chosen. pageSize must be non-zero here,
            // or the division throws.
            case REMOVE_OLDEST_BUT_NOT_NEIGHBOURS:
                // For example, with pageSize 50 a new page at item 500 is page 10. With
                // neighbourRange 3, page 8 is a neighbour and page 2 is not.
                int pageNoNew = forNew.getStartItem() / pageSize;
                long longestInterval = 0;
                long currentSystemTime = forNew.getLastAccessTimeStamp();
                for (DescriptionContainer<DescriptionItem> container : containers) {
                    long interval = 0;
                    int pageNo = container.getStartItem() / pageSize;
                    if (Math.abs(pageNoNew - pageNo) > neighbourRange)
                        interval = Math.abs(container.getLastAccessTimeStamp() - currentSystemTime);

                    if (interval >= longestInterval && container.getStartItem() > 1) {

                        longestInterval = interval;
                        toRemove = container;
                    }
                }
                // The two branches only log differently, depending on whether the new page is the
                // current page. The victim is the same either way.
                if (toRemove != null) {
                    if (pageNoNew == currentPageNo) {
                        mLog.debug("DynamicListsPagingMechanism",
                                "prefect failed, to replace container, toAdd {pNo: %d}, toRemove {pNo: %d}, current {pNo: %d}, interval: %dms",
                                pageNoNew, (toRemove.getStartItem()) / pageSize,
                                currentPageNo,
                                currentSystemTime - toRemove.getLastAccessTimeStamp());

                    } else {

                        mLog.debug("DynamicListsPagingMechanism",
                                "to replace container, toAdd {pNo: %d}, toRemove {pNo: %d}, current {pNo: %d}, interval: %dms",
                                pageNoNew, (toRemove.getStartItem()) / pageSize,
                                currentPageNo,
                                currentSystemTime - toRemove.getLastAccessTimeStamp());
                    }
                }
                break;
            // Any other algorithm evicts the first container in the list.
            default:
                toRemove = this.containers.get(0);
                break;
        }

        return toRemove;
    }

    @Override
    public final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> getCallback() {
        return guiCallback;
    }

    /**
     * Clears the adapter and stops loading only when both an adapter and a host are attached.
     * Otherwise it does nothing.
     */
    @Override
    protected final void resetList() {
        if (pagingAdapter != null && pagingHost != null) {

            pagingAdapter.onDataSetNotProvided(null, false);
            guiCallback.cancel();

            progressHelper.hideProgress(getActivity(), progressKey);
            getProgressTracker().onLoadFinished();
        }
    }

    /**
     * Runs on every successful load. When the list sits inside the main menu activity, it clears
     * that activity's static refresh-pending flag.
     */
    @Override
    public final void onMainMenuReturn() {
        if (getActivity() instanceof MainMenuActivity) {
            MainMenuActivity.refreshPending = false;
        }
    }

    /**
     * The parameter is inverted: passing true turns auto-reload off.
     */
    public final void disableAutoLoad(boolean disabled) {
        autoLoadEnabled = !disabled;
    }

    /**
     * The bound is inclusive. With a total of 50, item 50 counts as within the limit. While the
     * total is still 0, only item numbers of 0 or less pass.
     */
    @Override
    protected final boolean isWithinLimit(int itemNo) {
        return itemNo <= totalItemCount;
    }

    @Override
    public final boolean supportsPaging() {
        return true;
    }

    /**
     * Called by other lists through the shared registry. It shrinks this list to 1 container in
     * RAM cache mode or to 3 otherwise, choosing victims relative to currentContainer, and stops
     * early if no victim is chosen, for example when currentContainer is null. It returns the
     * number of loop passes that removed a container: 7 containers outside RAM cache mode give up
     * to 4.
     */
    @Override
    public final int freeExcessContainers() {
        int retval = 0;
        int minimun = 1;
        if (!this.ramCacheMode) {
            minimun = 3;
        }
        while (containers.size() > minimun) {
            DescriptionContainer<DescriptionItem> toRemove = getContainerToRemove(currentContainer);
            if (toRemove != null) {
                removeContainer(toRemove);
            } else {
                break;
            }
            retval++;
        }
        return retval;
    }

    @Override
    public final int getContainerCount() {
        return this.containers.size();
    }

    /**
     * Does nothing unless a host is attached and active. It resets the shared total, asks every
     * other list to shed excess containers, and adds up all counts, this list's included. For
     * example, a total of 25 with 6 containers of its own sets otherPageCount to 19. The RAM cache
     * is trimmed only if some other list gave up a container.
     */
    private void freeContainers() {
        if (this.pagingHost != null && this.pagingHost.isActive()) {
            totalPageCount = 0;
            int freedContainers = 0;
            for (OnDescriptionContainerListener listener : listeners) {
                if (listener != this) {
                    freedContainers += listener.freeExcessContainers();
                }

                totalPageCount += listener.getContainerCount();
            }

            this.otherPageCount = totalPageCount - this.containers.size();
            if (freedContainers > 0)
                ramContainerHandler.trim();
            mLog.debug("DynamicListsPagingMechanism", "free containers, {tP: %d, oP: %d, fC: %d}",
                    totalPageCount, this.otherPageCount, freedContainers);
        }
    }

    /**
     * Counts only the other lists' containers. Nothing is freed, and the shared totalPageCount is
     * left as it is.
     */
    private void recalculateTotalOffset() {
        this.otherPageCount = 0;
        for (OnDescriptionContainerListener listener : listeners) {
            if (listener != this) {
                this.otherPageCount += listener.getContainerCount();
            }
        }
    }

    /**
     * Returns the repository path of each displayed item, in display order.
     */
    public final List<String> getRepoPaths() {
        List<DescriptionItem> list = getDisplayedItems();
        List<String> paths = new ArrayList<String>();
        for (DescriptionItem item : list) {
            paths.add(item.getSingleDescriptionItemRepoPath());
        }

        return paths;
    }
}
