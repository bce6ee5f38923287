package com.bridato.syncdrive.android.model.thumbnails;

/**
 * What a value request does with the value: store it, read it, or delete it.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode {
    SAVE, GET, DELETE
}
