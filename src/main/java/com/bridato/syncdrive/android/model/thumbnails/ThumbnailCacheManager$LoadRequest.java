package com.bridato.syncdrive.android.model.thumbnails;

/**
 * A request for a thumbnail or a cached value: its key, the key it is cached under, the caller's
 * tag and extras.
 */
public interface ThumbnailCacheManager$LoadRequest {

    String getKey();

    String getCacheKey();

    Object getTag();

    Object getExtra(String name);
}
