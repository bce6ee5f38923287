package com.bridato.syncdrive.android.model.thumbnails;

public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType {
    ;
}
