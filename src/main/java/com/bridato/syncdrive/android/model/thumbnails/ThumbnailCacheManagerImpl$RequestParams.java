/*
 * Pairs a submitted task's Future with its request's cache key, so the manager can find, cancel
 * and trim pending tasks by key.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import java.util.concurrent.Future;

class ThumbnailCacheManagerImpl$RequestParams
{
	final ThumbnailCacheManagerImpl owner;
    public String cacheKey;
    public Future<ThumbnailCacheManagerImpl$LoadRequest> future;
    public ThumbnailCacheManagerImpl$RequestParams(ThumbnailCacheManagerImpl owner, String cacheKey, Future future)
    {
        this.owner = owner;
    	this.cacheKey = cacheKey;
        this.future = future;
    }
}
