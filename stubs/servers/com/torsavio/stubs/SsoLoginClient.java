// STAND-IN for the carrier's SSO login client app (README: Stand-ins).
package com.torsavio.stubs;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the carrier's SSO login client, a sign-in app that is not rebuilt: its content
 * provider (authority com.verizon.loginclient, package com.motricity.verizon.ssoengine) answers
 * content://com.verizon.loginclient/token/silent with no row while the user is signed out, and
 * with the token a test set by signIn; a delete of /token signs out.
 */
public class SsoLoginClient extends ContentProvider {

    public static final String AUTHORITY = "com.verizon.loginclient";
    public static final String PACKAGE = "com.motricity.verizon.ssoengine";

    private static volatile String token;

    /** Registers the app and its provider with Robolectric; the user is signed out. */
    public static void install(Context context) {
        token = null;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = PACKAGE;
        info.name = SsoLoginClient.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(SsoLoginClient.class).create(info);
    }

    public static void signIn(String ssoToken) {
        token = ssoToken;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"token"});
        if (token != null) {
            cursor.addRow(new Object[] {token});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = token == null ? 0 : 1;
        token = null;
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
