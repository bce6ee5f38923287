package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the thumbnails of the grid rows on screen, and of the rows the user scrolls towards, in
 * the RAM cache: on each scroll it hands their cache keys to the thumbnail cache, which swaps out
 * the oldest others.
 */
public class RamThumbnailSwappingHandler<T> {

    /** The direction the grid moves in. */
    public enum ViewMovingAction {
        TO_TOP,
        TO_BOTTOM
    }

    private final Log log;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final AbstractListPagingMechanism pagingMechanism;
    private final boolean verbose;
    private int visibleItems = 12;
    private int columns = 1;

    public RamThumbnailSwappingHandler(Log log, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            AbstractListPagingMechanism pagingMechanism, boolean verbose) {
        this.log = log;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.pagingMechanism = pagingMechanism;
        this.verbose = verbose;
    }

    /** How many items the screen shows, in how many columns. */
    public final void setVisibleItems(int visibleItems, int columns) {
        this.visibleItems = Math.max(visibleItems, 1);
        this.columns = Math.max(columns, 1);
    }

    /**
     * Keeps the thumbnails of one screen from anchor on, plus one row ahead in the moving
     * direction. ratio is the thumbnails' aspect ratio; it does not change which are kept.
     * Returns how many thumbnails were swapped out.
     */
    public final int swapThumbnails(int anchor, ViewMovingAction action, float ratio) {
        int first;
        int last;
        if (action == ViewMovingAction.TO_TOP) {
            first = Math.max(anchor - columns, 0);
            last = anchor + visibleItems;
        } else {
            first = Math.max(anchor - visibleItems + 1, 0);
            last = anchor + columns;
        }
        List<String> keys = new ArrayList<String>();
        for (int i = first; i <= last; i++) {
            Object item = pagingMechanism.peekItemAt(i);
            if (item instanceof DescriptionItem && ((DescriptionItem) item).getContentToken() != null) {
                keys.add(((DescriptionItem) item).getContentToken());
            }
        }
        ThumbnailCacheManager cache = thumbnailCacheManagerProvider.getThumbnailCacheManager();
        if (cache == null || keys.isEmpty()) {
            return 0;
        }
        int swapped = cache.swapOldestCachedThumbnails(keys);
        if (verbose) {
            log.debug("RamThumbnailSwappingHandler", "swapped %d thumbnails, anchor %d, %s", swapped, anchor, action);
        }
        return swapped;
    }
}
