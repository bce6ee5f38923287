package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails$HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * HTC handsets with built-in storage mount it as "emmc"; the primary storage is then the memory
 * card. Their media store keeps that storage's media under a URI of its own.
 */
public class HandsetStorageHtc {

    public HandsetStorageHtc(Log log, Context context, Environment environment, FileFactory fileFactory,
            HandsetStorageOfficial official) {
        this.log = log;
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.official = official;
    }

    public boolean isCurrentHandset() {
        return "htc".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void fillDetails(HandsetStorageDetails details) {
        official.fillDetails(details);
        details.setHandsetType(HandsetStorageDetails$HANDSET_TYPE.HTC);
        File emmc = fileFactory.create("/mnt/emmc");
        if (emmc.isDirectory()) {
            details.setExternalFile(details.getPhoneFile(), details.getPhoneStorageState());
            details.setPhoneFile(emmc, environment.getStorageState(emmc));
        }
    }

    /**
     * The phone storage's URI of the given media table (such as MediaStore.Images.Media), from
     * its PHONE_STORAGE_CONTENT_URI field where the handset's media store has one.
     */
    public Uri resolveStorageUri(Class<?> mediaTable) {
        try {
            Object uri = mediaTable.getField("PHONE_STORAGE_CONTENT_URI").get(null);
            return uri instanceof Uri ? (Uri) uri : getDefaultStorageUri();
        } catch (Exception e) {
            log.debug("HandsetStorageHtc", "no phone storage URI in %s", mediaTable);
            return getDefaultStorageUri();
        }
    }

    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final Log log;
    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOfficial official;
}
