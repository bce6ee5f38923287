package com.bridato.syncdrive.android.model.manager;

import android.content.Context;

import java.io.File;

import javax.inject.Inject;

/** The files that the app keeps in its cache directory; a logout wipe clears them. */
public class FileCacheManager {

    private final Context context;

    @Inject
    public FileCacheManager(Context context) {
        this.context = context;
    }

    /** The cache file of a cloud file, by its content token and name. */
    public File getFile(String token, String name) {
        return new File(new File(new File(context.getCacheDir(), "files"), token), name == null ? "file" : name);
    }

    /** Deletes everything in the app's cache directory. */
    public void clear() {
        delete(context.getCacheDir(), false);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
