package com.minonia.storage.configuration;

import android.app.ActivityManager;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What this phone can afford, by the memory an app may use: a device class ("low", "normal",
 * "high"), how large the thumbnail memory cache may grow, whether thumbnails are swapped out of
 * memory, and how many pages the lists keep.
 */
@Singleton
public class DeviceProperties {

    private static final int LOW_MEMORY_CLASS = 32;
    private static final int HIGH_MEMORY_CLASS = 128;

    private final int memoryClass;

    @Inject
    public DeviceProperties(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = am == null ? LOW_MEMORY_CLASS : am.getMemoryClass();
    }

    public String getDeviceValue() {
        if (memoryClass <= LOW_MEMORY_CLASS) {
            return "low";
        }
        return memoryClass >= HIGH_MEMORY_CLASS ? "high" : "normal";
    }

    /** The share of the thumbnail capacity kept in memory. */
    public float getMemoryCacheFactor() {
        if (memoryClass <= LOW_MEMORY_CLASS) {
            return 0.5f;
        }
        return memoryClass >= HIGH_MEMORY_CLASS ? 1.5f : 1f;
    }

    /** Low-memory phones move thumbnails that scrolled away out of memory. */
    public boolean isThumbnailSwapEnabled() {
        return memoryClass <= LOW_MEMORY_CLASS;
    }

    public int getMaxTotalPages() {
        return memoryClass <= LOW_MEMORY_CLASS ? 10 : 30;
    }

    public int getMaxPagesPerList() {
        return memoryClass <= LOW_MEMORY_CLASS ? 3 : 6;
    }
}
