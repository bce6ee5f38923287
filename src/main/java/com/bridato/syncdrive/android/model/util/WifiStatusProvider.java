package com.bridato.syncdrive.android.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers what the phone's network connection is: any data connection, Wi-Fi, the Wi-Fi sleep
 * policy and whether the phone has a mobile radio.
 */
@Singleton
public class WifiStatusProvider {
    private final Context context;

    @Inject
    public WifiStatusProvider(Context context) {
        this.context = context;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable() && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Settings.Global.WIFI_SLEEP_POLICY: 0 default, 1 never while plugged, 2 never. */
    @SuppressWarnings("deprecation")
    public int getWifiSleepMode() {
        ContentResolver resolver = context.getContentResolver();
        return Settings.Global.getInt(resolver, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
    }

    public boolean hasRadioSupport() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
