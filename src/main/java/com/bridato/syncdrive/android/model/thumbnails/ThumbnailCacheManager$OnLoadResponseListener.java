package com.bridato.syncdrive.android.model.thumbnails;

public interface ThumbnailCacheManager$OnLoadResponseListener {
}
