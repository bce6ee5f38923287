package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.drawable.Drawable;

/**
 * Told when a thumbnail request ends. prepareDrawable may turn the loaded image into the one
 * shown (e.g. with a shadow); by default it is shown as it is.
 */
public interface ThumbnailCacheManager$OnLoadResponseListener {

    void onLoaded(ThumbnailCacheManager$LoadRequest request, Drawable image);

    void onLoadFailed(ThumbnailCacheManager$LoadRequest request, Throwable error);

    /** A value request (ThumbnailCacheManagerImpl$ValueLoadRequest) found its value. */
    default void onValueLoaded(ThumbnailCacheManager$LoadRequest request, String value) {
    }

    default Drawable prepareDrawable(Drawable image, ThumbnailCacheManager$LoadRequest request) {
        return image;
    }
}
