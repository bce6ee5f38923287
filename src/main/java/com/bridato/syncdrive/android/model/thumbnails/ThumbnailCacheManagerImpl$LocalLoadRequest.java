/*
 * A request for a thumbnail of a local item, keyed by its uri or path and handled by the worker in
 * LOCAL_GALLERY mode. Both constructors reject a null key, map it through contentMapper and hold
 * the listener weakly.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import java.lang.ref.WeakReference;

public class ThumbnailCacheManagerImpl$LocalLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest
{
    protected boolean hasDateModified;
    /**
     * Passed as is to createThumbnail, and ignored when hasDateModified is false.
     */
    long dateModified;

    /**
     * With hasDateModified, loads go through createThumbnail with dateModified and mimeType;
     * without it, through createThumbnailFromPath.
     */
    public ThumbnailCacheManagerImpl$LocalLoadRequest(String key, long dateModified, boolean hasDateModified,
            String mimeType, int width, int height, ThumbnailCacheManager$OnLoadResponseListener listener) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        this.key = key;
        this.dateModified = dateModified;
        this.hasDateModified = hasDateModified;
        this.mimeType = mimeType;
        this.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(this.key);
        this.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
        this.width = width;
        this.height = height;
    }

    /**
     * The short form has no date or MIME type, so its loads always use the path-based decode.
     */
    public ThumbnailCacheManagerImpl$LocalLoadRequest(String key, int width, int height,
            ThumbnailCacheManager$OnLoadResponseListener listener) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        this.key = key;
        this.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(this.key);
        this.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
        this.hasDateModified = false;
        this.width = width;
        this.height = height;
    }

    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getRequestMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.LOCAL_GALLERY;
    }
}
