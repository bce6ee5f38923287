package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The detector for any handset: the phone storage is the primary storage, and the removable
 * volumes mounted beside it are the external card and the secondary storage.
 */
public class HandsetStorageOther {

    public HandsetStorageOther(Log log, Context context, Environment environment) {
        this.log = log;
        this.context = context;
        this.environment = environment;
    }

    public boolean isCurrentHandset() {
        return true;
    }

    public void fillDetails(HandsetStorageDetails details) {
        File phone = environment.getExternalStorageDirectory();
        details.setPhoneFile(phone, environment.getExternalStorageState());
        details.setPhonePublicFilesDir(context.getExternalFilesDir(null));

        List<File> volumes = new ArrayList<File>();
        File[] mounted = environment.getStorageDirectory().listFiles();
        if (mounted != null) {
            Arrays.sort(mounted);
            for (File volume : mounted) {
                if (volume.isDirectory() && !volume.equals(phone) && environment.isRemovable(volume)) {
                    volumes.add(volume);
                }
            }
        }
        if (volumes.size() > 0) {
            details.setExternalFile(volumes.get(0), environment.getStorageState(volumes.get(0)));
        }
        if (volumes.size() > 1) {
            details.setSecondaryFile(volumes.get(1));
        }
        log.debug("HandsetStorageOther", "removable volumes: %s", volumes);
    }

    /**
     * Where no external card was found, takes the first of the maker's own mount points that is
     * there.
     */
    void findExternal(HandsetStorageDetails details, File... mountPoints) {
        if (details.getExternalFile() != null) {
            return;
        }
        for (File mountPoint : mountPoints) {
            if (mountPoint.isDirectory()) {
                details.setExternalFile(mountPoint, environment.getStorageState(mountPoint));
                return;
            }
        }
    }

    /**
     * Such handsets have no media store of their own beside the standard ones.
     */
    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final Log log;
    private final Context context;
    private final Environment environment;
}
