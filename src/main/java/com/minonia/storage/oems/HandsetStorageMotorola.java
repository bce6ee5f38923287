package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails$HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;
import com.motorola.android.storage.MotoEnvironment;

/**
 * Motorola handsets name their memory card through the maker's MotoEnvironment, as the alternate
 * storage.
 */
public class HandsetStorageMotorola {

    public HandsetStorageMotorola(Log log, Context context, Environment environment, MotoEnvironment motoEnvironment,
            HandsetStorageOther other) {
        this.motoEnvironment = motoEnvironment;
        this.other = other;
    }

    public boolean isCurrentHandset() {
        return motoEnvironment != null && "motorola".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void fillDetails(HandsetStorageDetails details) {
        other.fillDetails(details);
        details.setHandsetType(HandsetStorageDetails$HANDSET_TYPE.MOTOROLA);
        if (details.getExternalFile() == null && motoEnvironment.getAltStorageDirectory() != null) {
            details.setExternalFile(motoEnvironment.getAltStorageDirectory(), motoEnvironment.getAltStorageState());
        }
    }

    public static Uri getDefaultStorageUri() {
        return null;
    }

    private final MotoEnvironment motoEnvironment;
    private final HandsetStorageOther other;
}
