package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads cloud thumbnails one after another, newest request first, puts each in the bitmap
 * cache and answers its request's listener. An album or playlist shows its first item's thumbnail. When more downloads wait than the capacity allows,
 * the oldest are dropped unanswered.
 */
public class ThumbnailDownloadManager {

    private static final String TAG = "ThumbnailDownloadManager";

    private final BitmapCache bitmapCache;
    private final Log log;
    private final ThumbnailCacheManager$Downloader downloader;
    private final PlaylistManager playlistManager;
    private final LinkedList<ThumbnailDownloadManager$ThumbnailDownloadParams> queue =
            new LinkedList<ThumbnailDownloadManager$ThumbnailDownloadParams>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int capacity = ThumbnailCachingConfig.getMaxPendingTasks();

    public ThumbnailDownloadManager(BitmapCache bitmapCache, Log log, ApiConfigManager apiConfigManager,
            ThumbnailCachingConfig config, ThumbnailCacheManager$Downloader downloader,
            PlaylistManager playlistManager, RemoteDescriptionFactory remoteDescriptionFactory) {
        this.bitmapCache = bitmapCache;
        this.log = log;
        this.downloader = downloader;
        this.playlistManager = playlistManager;
    }

    public synchronized void setCapacity(int capacity) {
        if (capacity > 0) {
            this.capacity = capacity;
            trim();
        }
    }

    public void enqueue(ThumbnailDownloadManager$ThumbnailDownloadParams params) {
        synchronized (this) {
            queue.addFirst(params);
            trim();
        }
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ThumbnailDownloadManager$ThumbnailDownloadParams next;
                    synchronized (ThumbnailDownloadManager.this) {
                        next = queue.poll();
                    }
                    if (next != null) {
                        download(next);
                    }
                }
            });
        }
    }

    private void trim() {
        while (queue.size() > capacity) {
            ThumbnailDownloadManager$ThumbnailDownloadParams dropped = queue.removeLast();
            log.debug(TAG, "dropped %s", dropped.url);
        }
    }

    void download(ThumbnailDownloadManager$ThumbnailDownloadParams params) {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = params.request;
        ThumbnailCacheManager$OnLoadResponseListener listener = request == null ? null : request.getListener();
        try {
            String url = params.url;
            if (request != null && request.isGalleryItem()) {
                // An album or playlist shows the thumbnail of its first item.
                String token = playlistManager.getFirstItemToken(url);
                if (token == null) {
                    throw new IOException("empty album: " + url);
                }
                url = "/thumbnails/" + token + "/" + params.width + "x" + params.height;
            }
            byte[] data = downloader.download(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, params.width, params.height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                throw new IOException("thumbnail can't be decoded: " + params.url);
            }
            if (request != null) {
                Drawable drawable = bitmapCache.put(request.cacheKey, bitmap, params.timestamp, request.useDiskCache);
                // Answered: the worker that handed the request over pools it once it has let go of
                // its key, so it is not reset while the worker still holds it.
                request.responded = true;
                if (listener != null) {
                    listener.onLoaded(request, listener.prepareDrawable(drawable, request));
                }
            }
        } catch (Exception e) {
            log.warn(TAG, "download(%s) failed: %s", params.url, e);
            if (request != null) {
                request.responded = true;
            }
            if (listener != null) {
                listener.onLoadFailed(request, e);
            }
        }
    }

    private static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        if (targetWidth > 0 && targetHeight > 0) {
            while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    public void shutdown() {
        executor.shutdownNow();
        synchronized (this) {
            queue.clear();
        }
    }
}
