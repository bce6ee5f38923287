package com.bridato.syncdrive.android.model.gui.description.dto;

import android.net.Uri;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

/**
 * Builds the link of an item's thumbnail in the cloud file store.
 */
public interface ThumbnailLinkBuilder {

    /** The thumbnail's link; its path is relative to the store's URL. */
    Uri getThumbnailLink(ApiConfigManager apiConfigManager, boolean original);
}
