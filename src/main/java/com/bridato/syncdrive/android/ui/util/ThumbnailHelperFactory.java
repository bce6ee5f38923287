package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.widget.ImageView;

/** Makes the helper that loads thumbnails into one view of one screen. */
public interface ThumbnailHelperFactory {
    ThumbnailHelper createHelper(Activity activity, ImageView view);
}
