package com.bridato.syncdrive.android.model.thumbnails;

import java.io.IOException;

/**
 * Fetches the bytes of a thumbnail link.
 */
public interface ThumbnailCacheManager$Downloader {

    byte[] download(String link) throws IOException;
}
