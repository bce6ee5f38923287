package com.bridato.syncdrive.android.model.thumbnails;

/**
 * Which path of an image a value request reads: its preview, its local file, or the preview
 * when it still exists and else the local file.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType {
    PREVIEW_PATH_ONLY, LOCAL_PATH_ONLY, PREVIEW_THEN_LOCAL
}
