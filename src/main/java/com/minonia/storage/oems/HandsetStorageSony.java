package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails$HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

/**
 * Sony handsets mount their memory card as "ext_card".
 */
public class HandsetStorageSony {

    public HandsetStorageSony(Log log, Context context, Environment environment, FileFactory fileFactory,
            HandsetStorageOther other) {
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.other = other;
    }

    public boolean isCurrentHandset() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().startsWith("sony");
    }

    public void fillDetails(HandsetStorageDetails details) {
        other.fillDetails(details);
        details.setHandsetType(HandsetStorageDetails$HANDSET_TYPE.SONY);
        other.findExternal(details, fileFactory.create(environment.getStorageDirectory(), "ext_card"),
                fileFactory.create("/mnt/ext_card"));
    }

    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOther other;
}
