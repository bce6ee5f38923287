package com.minonia.storage;

import android.os.Environment;

import java.io.File;

/**
 * What a detector found: the phone storage, the external card and a secondary storage, with their
 * states. A storage that was not found stays null.
 */
public class HandsetStorageDetails {

    public boolean isAvailable() {
        return (phoneFile != null && Environment.MEDIA_MOUNTED.equals(phoneStorageState))
                || (externalFile != null && Environment.MEDIA_MOUNTED.equals(externalStorageState));
    }

    public boolean getSupportsPhoneStorage() {
        return phoneFile != null;
    }

    public boolean getSupportsExternalStorage() {
        return externalFile != null;
    }

    public File getPhoneFile() {
        return phoneFile;
    }

    public void setPhoneFile(File file, String state) {
        phoneFile = file;
        phoneStorageState = state;
    }

    public String getPhoneStorageState() {
        return phoneStorageState;
    }

    public File getExternalFile() {
        return externalFile;
    }

    public void setExternalFile(File file, String state) {
        externalFile = file;
        externalStorageState = state;
    }

    public String getExternalStorageState() {
        return externalStorageState;
    }

    public File getSecondaryFile() {
        return secondaryFile;
    }

    public void setSecondaryFile(File file) {
        secondaryFile = file;
    }

    /**
     * The app's own files folder on the phone storage.
     */
    public File getPhonePublicFilesDir() {
        return phonePublicFilesDir;
    }

    public void setPhonePublicFilesDir(File dir) {
        phonePublicFilesDir = dir;
    }

    public HandsetStorageDetails$HANDSET_TYPE getHandsetType() {
        return handsetType;
    }

    public void setHandsetType(HandsetStorageDetails$HANDSET_TYPE type) {
        handsetType = type;
    }

    @Override
    public String toString() {
        return "HandsetStorageDetails[" + handsetType + ", phone=" + phoneFile + " (" + phoneStorageState + "), external="
                + externalFile + " (" + externalStorageState + "), secondary=" + secondaryFile + "]";
    }

    private File phoneFile;
    private String phoneStorageState;
    private File externalFile;
    private String externalStorageState;
    private File secondaryFile;
    private File phonePublicFilesDir;
    private HandsetStorageDetails$HANDSET_TYPE handsetType = HandsetStorageDetails$HANDSET_TYPE.OTHER;
}
