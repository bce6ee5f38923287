package com.bridato.syncdrive.android.model.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;

/**
 * Reads picture files: their size without decoding them, and a bitmap scaled down to about the
 * size asked for.
 */
public class PictureHelper {

    private int[] lastSize;
    private String lastPath;

    @Inject
    public PictureHelper() {
    }

    /** The width and height of the picture, or null when the file is no picture. */
    public synchronized int[] getImageSize(String path, byte[] buffer) {
        if (path.equals(lastPath)) {
            return lastSize;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = buffer;
        BitmapFactory.decodeFile(path, options);
        int[] size = options.outWidth > 0 ? new int[]{options.outWidth, options.outHeight} : null;
        lastPath = path;
        lastSize = size;
        return size;
    }

    /**
     * The picture decoded at the largest power-of-two reduction that still covers width x height;
     * with exact set, scaled to that size (cropped to it when crop is set too).
     */
    public Bitmap decodeBitmap(String path, int width, int height, boolean exact, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !exact) {
            return bitmap;
        }
        if (crop) {
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2,
                    Math.min(width, scaled.getWidth()), Math.min(height, scaled.getHeight()));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public synchronized void clearCache() {
        lastPath = null;
        lastSize = null;
    }
}
