package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * The app's signing certificate: broadcasts carry it ("cert_bytes") so that receivers can check that
 * they come from this app.
 */
public class PackageSignatureHelper {

    private final Context context;

    @Inject
    public PackageSignatureHelper(Context context) {
        this.context = context;
    }

    /** The first signature of this package, or an empty array when the package manager has none. */
    @SuppressWarnings("deprecation")
    public byte[] getSignatureBytes() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? new byte[0] : signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            return new byte[0];
        }
    }

    /** The signing certificate (a signature's bytes are its encoded certificate). */
    public byte[] getCertificateBytes() {
        return getSignatureBytes();
    }

    /** True when the bytes are this app's signing certificate. */
    public boolean isValidSignature(byte[] certificate) {
        return certificate != null && certificate.length > 0 && Arrays.equals(certificate, getSignatureBytes());
    }
}
