/*
 * A request that saves, reads or removes a string value in the file index, such as a local or
 * preview path for an item. The constructor builds key from a prefix chosen by value type plus
 * valueKey, then maps it to cacheKey. For image GETs the worker later replaces the prefix
 * according to checkType.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class ThumbnailCacheManagerImpl$ValueLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest
{
    String value = null;

    private boolean usesPreview = false;

    String valueKey;

    ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType valueType;

    ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode valueRequestMode;

    String keyPrefix;

    /**
     * By default the preview entry is checked first, then the plain image entry.
     */
    ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType checkType = ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType.PREVIEW_THEN_LOCAL;

    public ThumbnailCacheManagerImpl$ValueLoadRequest(String valueKey, ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType valueType,
            ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode valueRequestMode, String value,
            ThumbnailCacheManager$OnLoadResponseListener listener) {
        if (valueKey == null) {
            throw new NullPointerException("key must not be null");
        }
        // For IMAGE, any other value, or no value at all, goes under the plain image prefix. For
        // example, valueKey 42 with a local path gives value_index_prefix:image:42, while a path
        // under thumbnailDirectory gets the preview prefix instead.
        if(valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.IMAGE) {
            // a value inside the preview directory is indexed as a preview
            if(!TextUtils.isEmpty(value)) {
                this.usesPreview = value.startsWith(ThumbnailCacheManagerImpl.thumbnailDirectory);
                if(!usesPreview) {
                    keyPrefix = "value_index_prefix:image:";
                } else {
                    keyPrefix = "value_index_prefix:image:preview:";
                }
            } else {
                keyPrefix = "value_index_prefix:image:";
            }
        } else if(valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.VIDEO) {
            keyPrefix = "value_index_prefix:video:";
        } else if(valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.SONG) {
            keyPrefix = "value_index_prefix:song:";
        } else if(valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.DOCS) {
            keyPrefix = "value_index_prefix:docs:";
        } else if(valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.OTHER) {
            keyPrefix = "value_index_prefix:other:";
        } else {
            // A null valueType also ends up here.
            throw new IllegalArgumentException("invalid valueType: " + valueType);
        }
        this.valueKey = valueKey;
        StringBuilder keyBuilder = new StringBuilder(keyPrefix);
        keyBuilder.append(valueKey);
        this.valueType = valueType;
        this.valueRequestMode = valueRequestMode;
        this.key = keyBuilder.toString();
        this.value = value;
        this.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(this.key);
        this.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
    }

    public final void setCheckType(ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType checkType) {
        this.checkType = checkType;
    }

    public final ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode getValueRequestMode() {
        return this.valueRequestMode;
    }

    /**
     * Strips keyPrefix. The constructor and the worker always set key to keyPrefix plus valueKey,
     * so a non-null key yields valueKey.
     */
    public final String getKeyWithoutPrefix() {
        if(this.key != null) {
            String keyStr = this.key.toString();
            if(keyStr.startsWith(keyPrefix)) {
                return keyStr.substring(keyPrefix.length());
            }
        }
        return null;
    }
    
    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getRequestMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.VALUE;
    }
}
