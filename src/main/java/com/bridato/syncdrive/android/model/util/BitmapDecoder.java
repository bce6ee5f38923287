package com.bridato.syncdrive.android.model.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes bitmaps from content URIs and files.
 */
public interface BitmapDecoder {

    Bitmap decode(ContentResolver contentResolver, Uri uri, Rect outPadding, BitmapFactory.Options opts);

    Bitmap decodeFile(String pathName, BitmapFactory.Options opts, boolean handleOoms);
}
