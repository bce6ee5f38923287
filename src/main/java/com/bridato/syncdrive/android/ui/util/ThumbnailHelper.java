/*
 * Shows a thumbnail for one item in one ImageView. fillImage stores its arguments in fields, asks
 * the thumbnail cache for a cloud image at the configured size, and shows either the returned
 * drawable or a placeholder chosen by item type. When an asynchronous load finishes, the listener
 * reruns fillImage on the UI thread with the stored fields. The lookup therefore repeats for
 * whichever item was set last, not necessarily the one that started the load.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$LoadRequest;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$OnLoadResponseListener;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCachingConfig;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Fills an ImageView with a thumbnail loaded from the Cloud, or with a placeholder
 * icon for the item's type.
 */
public class ThumbnailHelper {
    /**
     * Holds the last arguments passed to fillImage, so the load listener can repeat the call.
     */
    private String contentUrl;
    private String contentKey;
    private String itemId;
    private String itemType;
    private int mediaWidth;
    private int mediaHeight;
    final ImageView imageView;
    final Activity activity;
    final Log log;

    private final ThumbnailCacheManagerProvider cacheProvider;
    /**
     * Square target size in pixels, read once from the caching config with R.dimen.n and used as
     * both width and height of each request.
     */
    private int thumbnailSize; 

	@Inject
    public ThumbnailHelper(Log log, ThumbnailCacheManagerProvider cacheProvider, ThumbnailCachingConfig config, Activity activity, ImageView imageView) {
        this.log = log;
        this.cacheProvider = cacheProvider;
        this.activity = activity;
        this.imageView = imageView;
        thumbnailSize = config.getThumbnailSize(this.activity.getApplicationContext(), R.dimen.n);
    }
   
    public final void fillImage(String contentUrl, String contentKey, String id, String type, int mediaWidth, int mediaHeight) {
    	this.contentUrl = contentUrl;
    	this.contentKey = contentKey;
    	this.itemId = id;
    	this.itemType = type;
    	this.mediaWidth = mediaWidth;
    	this.mediaHeight = mediaHeight;

        Drawable artwork;
        log.debug("ThumbnailHelper", "fillImageOrUrl()");
        artwork = null;

        try {
            // A request is made only when both the URL and the key are non-null; otherwise the
            // placeholder is shown straight away.
            if (contentUrl != null && contentKey != null) {
                ThumbnailCacheManagerImpl$CloudLoadRequest clr = ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
                // Passing loadListener lets the cache report a later completion back to this
                // helper.
                clr.configure(contentUrl, contentKey, null, thumbnailSize, thumbnailSize,loadListener);
                clr.setPreviewSize(mediaWidth, mediaHeight);
                
                artwork = cacheProvider.getThumbnailCacheManager().loadImage(clr);
            }

            if (artwork != null) {
                imageView.setImageDrawable(artwork);
            } else {
                showPlaceholder();
            }
        } catch (Exception e) {
            // Any exception while building or running the request falls back to the placeholder
            // instead of propagating.
            log.debug("ThumbnailHelper", "fillImageOrUrl(), e: %s", e);
            showPlaceholder();
        }
    }

    /**
     * Picks a default icon per type and passes it with the item id to SyncDrive.getExtensionIcon.
     * "PICTURE" and "GALLERY" share one icon. Any other type, including null, leaves the view's
     * current image unchanged.
     */
    private void showPlaceholder() {
        if ("SONG".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(itemId, R.drawable.ap));
        } else if ("PICTURE".equals(itemType) || "GALLERY".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(itemId,R.drawable.cR));
        } else if ("DOCUMENT".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(itemId,R.drawable.S));
        } else if ("MOVIE".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(itemId, R.drawable.du));
        }
    }
    
    private ThumbnailCacheManager$OnLoadResponseListener loadListener = new ThumbnailCacheManager$OnLoadResponseListener() {
        @Override
        public void onLoadFailed(ThumbnailCacheManager$LoadRequest request, Throwable error) {
            // A failed load is only logged and does not change the view.
            log.debug("ThumbnailHelper", "load failed: %s", error);
        }

        @Override
        public void onLoaded(ThumbnailCacheManager$LoadRequest request, Drawable image) {
            // runOnUiThread keeps the ImageView update on the UI thread, whichever thread delivers
            // the callback. The delivered image is not used; fillImage reads the fields as they
            // are when the Runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillImage(contentUrl, contentKey, itemId, itemType, mediaWidth, mediaHeight);
                }
            });
        }
    };
}
