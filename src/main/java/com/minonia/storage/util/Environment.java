package com.minonia.storage.util;

import android.os.Build;

import java.io.File;

import javax.inject.Inject;

/**
 * The storage detectors' view of android.os.Environment.
 */
public class Environment {

    @Inject
    public Environment() {
    }

    public File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public String getExternalStorageState() {
        return android.os.Environment.getExternalStorageState();
    }

    /**
     * The folder under which the storage volumes are mounted.
     */
    public File getStorageDirectory() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? android.os.Environment.getStorageDirectory() : new File("/storage");
    }

    /**
     * The state of the volume that holds the file. Where the system does not know the path, a
     * folder that can be written counts as mounted and one that can only be read as read-only.
     */
    public String getStorageState(File file) {
        String state = null;
        if (Build.VERSION.SDK_INT >= 21) {
            state = android.os.Environment.getExternalStorageState(file);
        }
        if (state != null && !android.os.Environment.MEDIA_UNKNOWN.equals(state)) {
            return state;
        }
        if (file.isDirectory() && file.canWrite()) {
            return android.os.Environment.MEDIA_MOUNTED;
        }
        return file.isDirectory() && file.canRead() ? android.os.Environment.MEDIA_MOUNTED_READ_ONLY
                : android.os.Environment.MEDIA_REMOVED;
    }

    /**
     * Whether the file lies on a volume that can be taken out, such as a memory card.
     */
    public boolean isRemovable(File file) {
        if (Build.VERSION.SDK_INT < 21) {
            // older systems mount the phone's own storage under "emulated" and "self" only
            return !"emulated".equals(file.getName()) && !"self".equals(file.getName());
        }
        try {
            return android.os.Environment.isExternalStorageRemovable(file);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
