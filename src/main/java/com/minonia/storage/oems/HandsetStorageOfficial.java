package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * The detector that uses only the platform's API: the app's files folders on each volume
 * (Context.getExternalFilesDirs). Since API 19 these folders are the only places on a secondary
 * volume that the app may write.
 */
public class HandsetStorageOfficial {

    public HandsetStorageOfficial(Log log, Context context, Environment environment) {
        this.log = log;
        this.context = context;
        this.environment = environment;
    }

    public boolean isCurrentHandset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void fillDetails(HandsetStorageDetails details) {
        File phone = environment.getExternalStorageDirectory();
        details.setPhoneFile(phone, environment.getExternalStorageState());
        File[] appDirs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? context.getExternalFilesDirs(null)
                : new File[] {context.getExternalFilesDir(null)};
        if (appDirs.length == 0 || appDirs[0] == null) {
            return;
        }
        details.setPhonePublicFilesDir(appDirs[0]);
        // The app's folder lies at the same place below each volume's root as below the phone's.
        String appPath = appDirs[0].getAbsolutePath();
        String relative = appPath.startsWith(phone.getAbsolutePath()) ? appPath.substring(phone.getAbsolutePath().length()) : "";
        for (int i = 1; i < appDirs.length && i < 3; i++) {
            if (appDirs[i] == null) {
                continue;
            }
            String path = appDirs[i].getAbsolutePath();
            File volume = path.endsWith(relative) ? new File(path.substring(0, path.length() - relative.length())) : appDirs[i];
            if (i == 1) {
                details.setExternalFile(volume, environment.getStorageState(appDirs[i]));
            } else {
                details.setSecondaryFile(volume);
            }
        }
        log.debug("HandsetStorageOfficial", "app folders: %d", appDirs.length);
    }

    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final Log log;
    private final Context context;
    private final Environment environment;
}
