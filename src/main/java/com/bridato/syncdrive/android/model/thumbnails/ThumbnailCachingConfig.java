package com.bridato.syncdrive.android.model.thumbnails;

import android.content.Context;
import android.util.DisplayMetrics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sizes and limits of the thumbnail cache: worker threads, queued tasks, thumbnails kept in
 * memory, and the sizes of icons, thumbnails and previews on this screen.
 */
@Singleton
public class ThumbnailCachingConfig {

    private static final int THREAD_POOL_SIZE = 3;
    private static final int MAX_PENDING_TASKS = 60;
    private static final int CACHE_SIZE = 120;

    private final Context context;

    @Inject
    public ThumbnailCachingConfig(Context context) {
        this.context = context;
    }

    public static int getThreadPoolSize() {
        return THREAD_POOL_SIZE;
    }

    public static int getMaxPendingTasks() {
        return MAX_PENDING_TASKS;
    }

    /** The width and height of a preview: the screen's shorter side, in a 4:3 frame. */
    public static int[] getPreviewSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        return new int[]{width, width * 3 / 4};
    }

    /** How many thumbnails the memory cache keeps. */
    public int getCacheSize() {
        return CACHE_SIZE;
    }

    public int getThumbnailSize(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public int getIconSize(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
