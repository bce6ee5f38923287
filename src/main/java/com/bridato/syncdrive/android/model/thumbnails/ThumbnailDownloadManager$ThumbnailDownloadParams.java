package com.bridato.syncdrive.android.model.thumbnails;

/**
 * One queued thumbnail download: the link, the preview and target sizes, when it was asked for,
 * and the request to answer.
 */
public class ThumbnailDownloadManager$ThumbnailDownloadParams {

    final String url;
    final int previewWidth;
    final int previewHeight;
    final int width;
    final int height;
    final long timestamp;
    ThumbnailCacheManagerImpl$CloudLoadRequest request;

    public ThumbnailDownloadManager$ThumbnailDownloadParams(String url, int previewWidth, int previewHeight,
            int width, int height, long timestamp) {
        this.url = url;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    public void setRequest(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        this.request = request;
    }

    public ThumbnailCacheManagerImpl$CloudLoadRequest getRequest() {
        return request;
    }
}
