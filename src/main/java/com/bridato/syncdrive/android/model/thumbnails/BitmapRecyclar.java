package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.Bitmap;

/**
 * Takes back a bitmap that no view shows and no cache holds any more.
 */
public interface BitmapRecyclar {

    void recycleBitmap(Bitmap bitmap);
}
