package com.minonia.storage.factory;

import android.os.StatFs;

import javax.inject.Inject;

/**
 * Reads the file system figures (free blocks, block size) of a path.
 */
public class StatFsFactory {

    @Inject
    public StatFsFactory() {
    }

    public StatFs create(String path) {
        return new StatFs(path);
    }
}
