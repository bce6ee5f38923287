package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager;

/**
 * Hands out the one thumbnail cache of the app.
 */
public interface ThumbnailCacheManagerProvider {

    ThumbnailCacheManager getThumbnailCacheManager();
}
