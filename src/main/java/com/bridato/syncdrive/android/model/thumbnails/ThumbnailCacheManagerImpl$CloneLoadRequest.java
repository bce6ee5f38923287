/*
 * A request that copies the thumbnail cached under one key to a second key, carrying the local
 * file path used to build a preview image. Both keys are mapped through contentMapper at
 * construction. The worker reads descCacheKey and may replace previewPath.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import java.lang.ref.WeakReference;

public class ThumbnailCacheManagerImpl$CloneLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest
{
    private String descKey;
    String descCacheKey;
    String localPath;
    String previewPath;

    /**
     * Both keys are required, but localPath may be null. previewPath starts equal to localPath and
     * changes only when the worker writes a new preview file. The listener is held weakly.
     */
    public ThumbnailCacheManagerImpl$CloneLoadRequest(String keyFrom, String keyTo, 
        String localPath, ThumbnailCacheManager$OnLoadResponseListener listener) {
        this.descKey = null;
        this.descCacheKey = null;
        this.localPath = null;
        this.previewPath = null;
        if (keyFrom == null || keyTo == null) {
            throw new NullPointerException("scrKey & descKey must not be null");
        }
        this.key = keyFrom;
        this.descKey = keyTo;
        this.localPath = localPath;
        this.previewPath = localPath;
        this.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(keyFrom);
        this.descCacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(keyTo);
        this.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
    }

    public final String getPreviewPath() {
        return this.previewPath;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getRequestMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLONE;
    }
}
