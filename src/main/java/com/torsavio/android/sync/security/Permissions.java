/*
 * Helpers that test whether the current binder call holds a named permission. One returns a
 * boolean and also requires the calling UID to include this app's own package. The other throws a
 * SecurityException when the permission is not granted.
 */
package com.torsavio.android.sync.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public final class Permissions {
    public static final String READ_WRITE_PROVIDERS = "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS";
    public static final String RECEIVE_NOTIFICATIONS = "com.minonia.android.sync.permission.RECEIVE_NOTIFICATIONS";

    private Permissions() {
        super();
    }

    /**
     * Returns true only when the permission check passes and one of the packages registered for
     * the calling UID equals this context's package name. A caller from another package gets false
     * even if it holds the permission.
     */
    public static boolean checkSignedAndSelfCall(Context context, String permissionName) {
        boolean selfCall = false;
        // Any result other than PERMISSION_DENIED counts as granted.
        if (context.checkCallingOrSelfPermission(permissionName) != PackageManager.PERMISSION_DENIED) {
            String callingPackage = context.getPackageName();
            // getPackagesForUid can return null or an empty array for an unknown UID; both leave
            // the result false.
            String callerPackages[] = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            if (callerPackages != null && callerPackages.length != 0) {
                int i = 0;
                do {
                    if (i >= callerPackages.length) {
                        break;
                    }
                    // Scans the UID's packages in order and stops at the first match.
                    if (callingPackage.equals(callerPackages[i])) {
                        selfCall = true;
                        break;
                    }
                    i++;
                } while (true);
            }
        }
        return selfCall;
    }

    public static void checkPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // The message always names secure settings, whatever permission is passed.
            throw new SecurityException(String.format("Permission denial: writing to secure settings requires %1$s", permission));
        }
    }
}
