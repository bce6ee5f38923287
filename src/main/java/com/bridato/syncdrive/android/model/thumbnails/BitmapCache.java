package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Thumbnails by key, in memory and (where asked) on disk.
 */
public interface BitmapCache {

    /** True when the memory cache holds the key. */
    boolean contains(String key);

    /** The thumbnail in memory, or null. */
    Drawable get(String key);

    /** The thumbnail from memory, else from disk when useDiskCache is set; null when neither has it. */
    Drawable getDrawable(String key, boolean useDiskCache, float scale);

    /** Keeps the bitmap in memory, and on disk when useDiskCache is set. */
    Drawable put(String key, Bitmap bitmap, long timestamp, boolean useDiskCache);

    /** Drops the key from memory; the disk copy stays. */
    void evictFromMemory(String key);

    /** Empties the memory cache, and the disk cache too when everything is set. */
    void clear(boolean everything, boolean closing);

    void clearMemory();

    void putPlaceholder(int key, Bitmap bitmap);

    Bitmap getPlaceholder(int key);
}
