package com.bridato.syncdrive.android.model.thumbnails;

/**
 * What a clone request needs to rebuild its source thumbnail: the item's uri, whether it is on
 * the phone, its file path, date and MIME type.
 */
public class ThumbnailCacheManager$ThumbnailRequestTag {

    public final String uri;
    public final boolean isLocal;
    public final String filePath;
    public final long dateModified;
    public final String orientation;

    public ThumbnailCacheManager$ThumbnailRequestTag(String uri, boolean isLocal, String filePath,
            long dateModified, String orientation) {
        this.uri = uri;
        this.isLocal = isLocal;
        this.filePath = filePath;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }
}
