package com.minonia.storage;

import android.net.Uri;

import com.minonia.util.Log;

import java.io.File;

/**
 * A facade over HandsetStorageHandler with no caching. Every query builds a fresh
 * HandsetStorageDetails and reruns detection, so two calls can disagree if media state changes
 * between them.
 */
public class Storage
{

    /**
     * Ctor
     * 
     * @param handsetStorageHandler
     *            handsetStorageHandler
     */
    public Storage(Log log, HandsetStorageHandler handsetStorageHandler)
    {
        this.handler = handsetStorageHandler;
        this.log = log;
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         true if the storage is available, false otherwise
     */
    public boolean isStorageAvailable(String origin, HandsetStorageDetectionReason reason)
    {
        // A fresh details object per call means concurrent callers share no mutable state here.
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        return details.isAvailable();
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         state of phone storage, or an empty string
     */
    public String getPhoneStorageState(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        String currentState = details.getPhoneStorageState();
        log.info("Storage", "getPhoneStorageState = %s", currentState);
        // A null state is mapped to "", so callers can compare strings without a null check.
        return currentState != null ? currentState : "";
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         state of external storage, or an empty string
     */
    public String getExternalStorageState(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        String currentState = details.getExternalStorageState();
        log.info("Storage", "getExternalStorageState = %s", currentState);
        // The same null-to-empty rule applies as for the phone state.
        return currentState != null ? currentState : "";
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         path of external sdcard
     */
    public File getExternalStorageFile(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        // May return null when no external storage is detected; the path methods below pass that
        // null through.
        return details.getExternalFile();
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         path of external sdcard
     */
    public String getExternalStoragePath(String origin, HandsetStorageDetectionReason reason)
    {
        File file = getExternalStorageFile(origin, reason);
        // A null file gives a null path, not an empty string, unlike the state methods.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * getPhoneStoragePath
     * 
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return path of internal sdcard
     */
    public String getPhoneStoragePath(String origin, HandsetStorageDetectionReason reason)
    {
        File file = getPhoneStorageFile(origin, reason);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * getPhoneStorageFile
     * 
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return getPhoneStorageFile
     */
    public File getPhoneStorageFile(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        // May return null, and getPhoneStoragePath passes that null on.
        return details.getPhoneFile();
    }

    /**
     * getSecondaryStoragePath
     * 
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return
     *         path of secondary sdcard
     */
    public String getSecondaryStoragePath(String origin, HandsetStorageDetectionReason reason)
    {
        File file = getSecondaryStorageFile(origin, reason);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * getSecondaryStorageFile
     * 
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return path of secondary sdcard
     */
    public File getSecondaryStorageFile(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        // May return null, and getSecondaryStoragePath passes that null on.
        return details.getSecondaryFile();
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return true if an external sdcard is detected
     */
    public boolean hasExternalSdCard(String origin, HandsetStorageDetectionReason reason)
    {
        return getExternalStorageFile(origin, reason) != null;
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return the app's own files folder on the phone storage, or null
     */
    public File getPhonePublicFilesDir(String origin, HandsetStorageDetectionReason reason)
    {
        HandsetStorageDetails details = new HandsetStorageDetails();
        this.handler.populateDetails(origin, reason, details);
        return details.getPhonePublicFilesDir();
    }

    /**
     * @param origin
     *            origin
     * @param reason
     *            reason
     * @return path of the app's own files folder on the phone storage, or null
     */
    public String getPhoneVaultPath(String origin, HandsetStorageDetectionReason reason)
    {
        File file = getPhonePublicFilesDir(origin, reason);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * @param clazz
     *            clazz
     * @return StorageUri
     */
    public Uri getStorageUri(Class<?> clazz)
    {
        // Takes no origin or reason, so the URI does not depend on the detection reason.
        return this.handler.getStorageUri(clazz);
    }

    private Log log;
    private final HandsetStorageHandler handler;

}
