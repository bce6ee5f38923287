package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

/**
 * The app's package name, which prefixes its broadcast actions, and its version code.
 */
public class PackageNameHelper {

    private final Context context;

    @Inject
    public PackageNameHelper(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /** Throws NameNotFoundException if the package manager does not know this package. */
    public int getVersionCode() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
