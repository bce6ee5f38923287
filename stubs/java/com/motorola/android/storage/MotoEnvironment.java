package com.motorola.android.storage;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for Motorola's storage SDK class, which only that maker's handsets carry and no
 * registry serves. It names the alternate storage (the memory card) at /mnt/sdcard-ext and
 * reports it mounted while that folder is there.
 */
public class MotoEnvironment {

    public File getAltStorageDirectory() {
        return new File("/mnt/sdcard-ext");
    }

    public String getAltStorageState() {
        return getAltStorageDirectory().isDirectory() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED;
    }
}
