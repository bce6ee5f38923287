package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The thumbnail cache: loads thumbnails of local and cloud items in the background, keeps them in
 * memory and on disk, and answers from the cache when it can.
 */
public interface ThumbnailCacheManager {

    /** The cached image at once, or null while it loads; the listener gets the result. */
    Drawable loadImage(ThumbnailCacheManager$LoadRequest request);

    void cloneImage(ThumbnailCacheManager$LoadRequest request);

    void loadValue(ThumbnailCacheManager$LoadRequest request);

    void release(boolean everything);

    void releaseBuffers();

    void cleanup(boolean reason);

    void setCapacity(int size);

    int swapOldestCachedThumbnails(List<String> cacheKeys);

    int removeOlds();

    void putPlaceholder(int key, Bitmap bm);

    Bitmap getPlaceholder(int key);

    void clearMemoryCache();
}
