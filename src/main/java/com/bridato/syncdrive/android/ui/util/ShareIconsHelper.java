package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

import javax.inject.Inject;

/**
 * The icon of a shared file by its extension (the app's extension icons), or the given icon for
 * an unknown extension. The extension icons come in one size, used for big and small icons alike.
 */
public class ShareIconsHelper {

    @Inject
    public ShareIconsHelper() {
    }

    public int getIconForExtension(String extension, int defaultIcon, boolean bigIcon) {
        return SyncDrive.getExtensionIcon(extension, defaultIcon);
    }
}
