package com.bridato.syncdrive.android.model.gui.description.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

/**
 * The thumbnail link of a shared resource: /thumbnails/{contentToken}/{width}x{height}, or the
 * link the share service gave (its thumbnail href) when there is one. With original set, the
 * content itself: /content/{contentToken}.
 */
public class ShareThumbnailLinkBuilder implements ThumbnailLinkBuilder {

    private final String contentToken;
    private final String thumbnailHref;
    private final int width;
    private final int height;

    /** The share visitor hands the thumbnail href first and the content token second. */
    public ShareThumbnailLinkBuilder(String thumbnailHref, String contentToken, int width, int height,
            String shareToken) {
        this.contentToken = contentToken;
        this.thumbnailHref = thumbnailHref;
        this.width = width;
        this.height = height;
    }

    @Override
    public Uri getThumbnailLink(ApiConfigManager apiConfigManager, boolean original) {
        if (original) {
            return new Uri.Builder().path("/content/" + contentToken).build();
        }
        if (!TextUtils.isEmpty(thumbnailHref)) {
            return Uri.parse(thumbnailHref);
        }
        return new Uri.Builder().path("/thumbnails/" + contentToken + "/" + width + "x" + height).build();
    }
}
