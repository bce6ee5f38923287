package com.bridato.syncdrive.android.model.thumbnails;

/**
 * The kind of item a cached value belongs to.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType {
    IMAGE, VIDEO, SONG, DOCS, OTHER
}
