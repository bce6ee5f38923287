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
 * Samsung handsets mount their memory card as "extSdCard", where the generic detector may not see
 * it as removable.
 */
public class HandsetStorageSamsung {

    public HandsetStorageSamsung(Log log, Context context, Environment environment, FileFactory fileFactory,
            HandsetStorageOther other) {
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.other = other;
    }

    public boolean isCurrentHandset() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void fillDetails(HandsetStorageDetails details) {
        other.fillDetails(details);
        details.setHandsetType(HandsetStorageDetails$HANDSET_TYPE.SAMSUNG);
        other.findExternal(details, fileFactory.create(environment.getStorageDirectory(), "extSdCard"),
                fileFactory.create("/mnt/extSdCard"));
    }

    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOther other;
}
