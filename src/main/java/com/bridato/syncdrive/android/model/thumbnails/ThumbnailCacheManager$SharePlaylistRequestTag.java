package com.bridato.syncdrive.android.model.thumbnails;

public class ThumbnailCacheManager$SharePlaylistRequestTag extends ThumbnailCacheManager$ThumbnailRequestTag {
}
