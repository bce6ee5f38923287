package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Signing certificate of the app.
 */
public class PackageSignatureHelper {
    @Inject
    public PackageSignatureHelper() {
    }
}
