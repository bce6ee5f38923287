package com.bridato.syncdrive.android.model.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.util.Log;

/**
 * A thumbnail drawable that counts whether a view shows it and whether a cache holds it, and
 * hands its bitmap back to the recycler once neither is the case.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private final Log log;
    private final BitmapRecyclar recyclar;
    private int displayCount;
    private boolean cached;
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Log log, Resources resources, Bitmap bitmap, BitmapRecyclar recyclar) {
        super(resources, bitmap);
        this.log = log;
        this.recyclar = recyclar;
    }

    public synchronized void setIsDisplayed(boolean displayed) {
        if (displayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else if (displayCount > 0) {
            displayCount--;
        }
        checkState();
    }

    public synchronized void setCached(boolean cached) {
        this.cached = cached;
        checkState();
    }

    public synchronized boolean isCached() {
        return cached;
    }

    public boolean isRecycled() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled();
    }

    private void checkState() {
        if (!cached && displayCount <= 0 && hasBeenDisplayed && !isRecycled()) {
            log.v("RecyclingBitmapDrawable", "no longer used, recycling %s", this);
            if (recyclar != null) {
                recyclar.recycleBitmap(getBitmap());
            } else {
                getBitmap().recycle();
            }
        }
    }
}
