package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import java.io.File;

import javax.inject.Inject;

/**
 * Housekeeping of the memories (photo stories) view.
 */
public class MemoriesUtils {

    static final String MEMORIES_CACHE = "memories";

    private final Context context;

    @Inject
    public MemoriesUtils(Context context) {
        this.context = context;
    }

    /** Deletes the memories cached for the last user. */
    public void cleanUp() {
        delete(new File(context.getCacheDir(), MEMORIES_CACHE));
        context.getSharedPreferences(MEMORIES_CACHE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
