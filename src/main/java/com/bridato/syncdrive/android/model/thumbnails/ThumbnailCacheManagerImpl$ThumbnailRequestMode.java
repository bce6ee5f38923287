/*
 * Selects the worker branch for a request. Each request subclass returns one fixed value.
 */
package com.bridato.syncdrive.android.model.thumbnails;

public enum ThumbnailCacheManagerImpl$ThumbnailRequestMode
{
    LOCAL_GALLERY, CLOUD_GALLERY, VALUE, CLONE;
}
