/*
 * Base state shared by every request type: the original key and its mapped cacheKey, target size,
 * timestamp, a tag, extras, a weakly held listener, and flags the worker reads. Equality and hash
 * use only key, which is how the worker's pendingRequests set makes same-key requests wait for
 * each other. reset restores every field to its default so pooled subclasses can be reused.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ThumbnailCacheManagerImpl$LoadRequest implements ThumbnailCacheManager$LoadRequest
{
    protected String key;
    protected String mimeType;
    protected String cacheKey;
    protected int width;
    protected int height;
    protected long timestamp = 0L;
    protected Object tag;
    protected int previewWidth;
    protected int previewHeight;
    protected boolean cacheLookup = false;
    protected boolean scaleToTarget = true;
    protected boolean skipIfPending = false;
    protected HashMap<String, Object> extras = new HashMap<String, Object>();
    /**
     * Held weakly, so a queued request does not keep its listener alive. getListener returns null
     * once the listener is collected or if none was set.
     */
    protected WeakReference<ThumbnailCacheManager$OnLoadResponseListener> listenerRef;
    /**
     * Set once a response is delivered. It decides whether a pooled cloud request is recycled.
     */
    protected boolean responded = false;
    protected boolean useDiskCache = true;
    protected float scale;

    protected void reset()
    {
        key = null;
        mimeType = null;
        cacheKey = null;
        width = 0;
        height = 0;
        timestamp = 0L;
        tag = null;
        previewWidth = 0;
        previewHeight = 0;
        cacheLookup = false;
        scaleToTarget = true;
        skipIfPending = false;
        extras.clear();
        responded = false;
        useDiskCache = true;
        scale = 0;
    }

    @Override
    public final String getKey()
    {
        return key;
    }

    @Override
    public final String getCacheKey()
    {
        return cacheKey;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public int hashCode()
    {
        // Throws NullPointerException when key is null, as it is after reset. The constructors and
        // configure reject null keys.
        return key.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        return ((object instanceof ThumbnailCacheManagerImpl$LoadRequest)) && (key.equals(((ThumbnailCacheManagerImpl$LoadRequest)object).key));
    }

    public final void setTag(Object tag)
    {
        this.tag = tag;
    }

    @Override
    public final Object getTag()
    {
        return tag;
    }

    public final void putExtra(String name, Object value)
    {
        extras.put(name, value);
    }

    @Override
    public final Object getExtra(String name)
    {
        return extras.get(name);
    }

    public final void setSkipIfPending(boolean skipIfPending)
    {
        this.skipIfPending = skipIfPending;
    }

    public final ThumbnailCacheManager$OnLoadResponseListener getListener()
    {
        return listenerRef == null ? null : listenerRef.get();
    }

    public final void setPreviewSize(int previewWidth, int previewHeight)
    {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public final void disableScaling(boolean disable)
    {
        // The argument is inverted: passing true turns off scaling to the exact width and height.
        scaleToTarget = !disable;
    }

    public final void enableCacheLookup(boolean enable)
    {
        cacheLookup = enable;
    }

    public final void setUseDiskCache(boolean useDiskCache)
    {
        this.useDiskCache = useDiskCache;
    }

    public final void setScale(float scale)
    {
        this.scale = scale;
    }

    protected abstract ThumbnailCacheManagerImpl$ThumbnailRequestMode getRequestMode();
}
