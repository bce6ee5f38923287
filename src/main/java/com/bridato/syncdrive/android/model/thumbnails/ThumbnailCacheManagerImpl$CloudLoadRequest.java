/*
 * A pooled request for a cloud thumbnail. Instances come from obtain, which reuses a pooled object
 * or builds a new one, and are filled by configure. They go back through recycle, which resets
 * every field. recycle ignores a request still marked responded, so the worker clears that flag
 * first. configure also classifies the uri by its scheme prefix and keeps the last path segment as
 * the file name for playlist and gallery uris.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.util.ObjectPoolFactory;
import com.bridato.syncdrive.android.model.util.Poolable;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

public class ThumbnailCacheManagerImpl$CloudLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest
        implements Poolable<ThumbnailCacheManagerImpl$CloudLoadRequest> {
    
    /**
     * Shared by all instances. obtain synchronizes on it, and the manager's setCapacity sets its
     * maximum size.
     */
    static ObjectPoolFactory<ThumbnailCacheManagerImpl$CloudLoadRequest> pool = new ObjectPoolFactory<ThumbnailCacheManagerImpl$CloudLoadRequest>("CLR");
    
    private String thumbnailUri;

    private ThumbnailLinkBuilder linkBuilder;

    private boolean playlistPicture = false;

    private boolean playlistVideo = false;

    private boolean galleryPicture = false;

    private boolean galleryItem = false;

    private String fileName = null;

    private final Log log;
    
    /**
     * Private, so instances come only through obtain.
     */
    private ThumbnailCacheManagerImpl$CloudLoadRequest(final Log log) {
        this.log = log;
    }
    
    public final void configure(String key, String uri, ThumbnailLinkBuilder linkBuilder,
            int width, int height, ThumbnailCacheManager$OnLoadResponseListener listener) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        this.thumbnailUri = uri;
        this.linkBuilder = linkBuilder;
        this.key = key;
        this.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(this.key);
        // The weak reference is replaced only when the listener differs, so reusing a pooled
        // request for the same listener keeps the existing reference.
        if(this.listenerRef == null || this.listenerRef.get() != listener) {
            this.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
        }
        this.width = width;
        this.height = height;

        if(!TextUtils.isEmpty(uri)) {
            this.playlistPicture = uri.startsWith("playlist://picture/");
            this.playlistVideo = uri.startsWith("playlist://video/");
            this.galleryPicture = uri.startsWith("gallery://picture/");
            this.galleryItem = this.playlistPicture || this.playlistVideo || galleryPicture;
            if(galleryItem) {
                Uri src = Uri.parse(uri);
                this.fileName = src.getLastPathSegment();
            }
        }
    }
    
    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getRequestMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLOUD_GALLERY;
    }

    public final String getThumbnailUrl(ApiConfigManager apiConfigManager) {
        // A link builder, when set, takes precedence over the raw uri, and the path of its
        // thumbnail link is returned.
        return linkBuilder != null ? linkBuilder.getThumbnailLink(apiConfigManager, false)
                .getPath() : thumbnailUri;
    }

    public final boolean isPlaylistPicture() {
        return playlistPicture;
    }

    public final boolean isPlaylistVideo() {
        return playlistVideo;
    }

    public final boolean isGalleryPicture() {
        return galleryPicture;
    }

    public final boolean isGalleryItem() {
        return galleryItem;
    }

    public final String getFileName() {
        return fileName;
    }

    public static ThumbnailCacheManagerImpl$CloudLoadRequest obtain(Log log) {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = null;
        synchronized (pool) {
            // When the pool gives back null, a fresh request is built.
            request = pool.obtain(log);
            if(request == null) {
                request = new ThumbnailCacheManagerImpl$CloudLoadRequest(log);
            }
        }
        return request;
    }
    
    @Override
    protected final void reset() {
        super.reset();
        
        thumbnailUri = null;
        linkBuilder = null;
        playlistPicture = false;
        galleryItem = false;
        playlistVideo = false;
        galleryPicture = false;
        fileName = null;
        responded = false;
    }

    public static void recycle(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        // Requests marked responded are skipped. A caller that wants to pool an answered request
        // must clear the flag first, as recycleIfUnused does.
        if(request != null && !request.responded) {
            request.reset();
            pool.recycle(request);
        }
    }
}
