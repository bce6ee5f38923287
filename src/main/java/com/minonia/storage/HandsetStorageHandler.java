/*
 * Reports storage locations and state through vendor-specific detectors. Each detector is built
 * once, in a fixed order, with shared collaborators. populateDetails fills a caller-supplied
 * details object by choosing one detector, while getStorageUri picks a content URI by checking
 * vendors in the same order. The HTC detector is given the official detector, and the Samsung,
 * Motorola and Sony detectors are given the generic one. When secondary storage is read-only and
 * write access is requested, the official detector replaces the vendor checks entirely.
 */
package com.minonia.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.motorola.android.storage.MotoEnvironment;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.oems.HandsetStorageHtc;
import com.minonia.storage.oems.HandsetStorageMotorola;
import com.minonia.storage.oems.HandsetStorageOfficial;
import com.minonia.storage.oems.HandsetStorageOther;
import com.minonia.storage.oems.HandsetStorageSamsung;
import com.minonia.storage.oems.HandsetStorageSony;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

public class HandsetStorageHandler {
    public HandsetStorageHandler(Log log, Context context, boolean secondaryReadOnly, FileFactory fileFactory, Environment environment) {
        this.log = log;
        official = new HandsetStorageOfficial(log, context, environment);
        other = new HandsetStorageOther(log, context, environment);
        htc = new HandsetStorageHtc(log, context, environment, fileFactory, official);
        samsung = new HandsetStorageSamsung(log, context, environment, fileFactory, other);
        motorola = new HandsetStorageMotorola(log, context, environment, createMotoEnvironment(), other);
        sony = new HandsetStorageSony(log, context, environment, fileFactory, other);
        // The read-only flag only takes effect from KitKat (API level 19) onward, whatever the
        // caller passes.
        readOnlySecondary = secondaryReadOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void populateDetails(String origin, HandsetStorageDetectionReason reason,
            HandsetStorageDetails details) {
        log.debug("HandsetStorageHandler", "getHandsetStorageDetails(%s, %s), isSecondaryExternalStorageReadOnly==%b", origin,
                reason, Boolean.valueOf(readOnlySecondary));
        // OTHER is preset before the chosen detector writes into the same object.
        details.setHandsetType(HandsetStorageDetails$HANDSET_TYPE.OTHER);
        // The checks stop at the first vendor match, in the order HTC, Samsung, Motorola, Sony,
        // then generic. A device matching several vendors therefore gets the earliest one.
        if (reason == HandsetStorageDetectionReason.READ_WRITE_ACCESS && readOnlySecondary) {
            official.fillDetails(details);
        } else if (htc.isCurrentHandset()) {
            htc.fillDetails(details);
        } else if (samsung.isCurrentHandset()) {
            samsung.fillDetails(details);
        } else if (motorola.isCurrentHandset()) {
            motorola.fillDetails(details);
        } else if (sony.isCurrentHandset()) {
            sony.fillDetails(details);
        } else {
            other.fillDetails(details);
        }
        log.debug("HandsetStorageHandler", "getHandsetStorageDetails returns: %s", details);
    }

    public Uri getStorageUri(Class<?> mediaTable) {
        // Only the HTC detector picks a URI per media table. Every other vendor returns its own
        // fixed default, and the official detector is never used here.
        if (htc.isCurrentHandset()) {
            return htc.resolveStorageUri(mediaTable);
        }
        if (samsung.isCurrentHandset()) {
            return HandsetStorageSamsung.getDefaultStorageUri();
        }
        if (motorola.isCurrentHandset()) {
            return HandsetStorageMotorola.getDefaultStorageUri();
        }
        if (sony.isCurrentHandset()) {
            return HandsetStorageSony.getDefaultStorageUri();
        } else {
            return HandsetStorageOther.getDefaultStorageUri();
        }
    }

    /**
     * Loading the class by name means that any exception while finding or instantiating it gives
     * null instead of failing construction. The Motorola detector receives that null.
     */
    private static MotoEnvironment createMotoEnvironment() {
        MotoEnvironment motoEnvironment;
        try {
            motoEnvironment = (MotoEnvironment)Class.forName("com.motorola.android.storage.MotoEnvironment")
                                                    .newInstance();
        } catch (Exception exception) {
            return null;
        }
        return motoEnvironment;
    }

    private final boolean                   readOnlySecondary;
    private final Log                       log;
    private final HandsetStorageOfficial    official;
    private final HandsetStorageOther       other;
    private final HandsetStorageHtc         htc;
    private final HandsetStorageSamsung     samsung;
    private final HandsetStorageMotorola    motorola;
    private final HandsetStorageSony        sony;
}
