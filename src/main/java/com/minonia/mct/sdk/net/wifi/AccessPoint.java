package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.minonia.util.Log;

/**
 * A Wi-Fi network to join: one the phone has saved (with its network id) or one seen in a scan.
 * Its password, if the user gave one, is kept in the preferences under "wifi_password_" + SSID.
 * A network with enterprise (802.1X) sign-in is joinable only when enterprise sign-in is enabled.
 */
public class AccessPoint {
    private final Log log;
    private final SharedPreferences preferences;
    private final boolean enterpriseAuthEnabled;
    private final String ssid;
    private final int networkId;
    private final boolean secured;
    private final boolean enterprise;
    private final boolean wep;

    public AccessPoint(Context context, Log log, SharedPreferences preferences, boolean enterpriseAuthEnabled,
            WifiConfiguration configuration) {
        this.log = log;
        this.preferences = preferences;
        this.enterpriseAuthEnabled = enterpriseAuthEnabled;
        this.ssid = RoutersList.unquote(configuration.SSID);
        this.networkId = configuration.networkId;
        this.enterprise = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X);
        this.secured = enterprise || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || configuration.wepKeys[0] != null;
        this.wep = !enterprise && !configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                && configuration.wepKeys[0] != null;
    }

    public AccessPoint(Context context, Log log, SharedPreferences preferences, boolean enterpriseAuthEnabled,
            ScanResult scanResult) {
        this.log = log;
        this.preferences = preferences;
        this.enterpriseAuthEnabled = enterpriseAuthEnabled;
        this.ssid = RoutersList.unquote(scanResult.SSID);
        this.networkId = -1;
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        this.enterprise = capabilities.contains("EAP");
        this.secured = enterprise || capabilities.contains("WPA") || capabilities.contains("WEP");
        this.wep = !enterprise && !capabilities.contains("WPA") && capabilities.contains("WEP");
    }

    public final String getSsid() {
        return ssid;
    }

    /** The id of the saved network, or -1 for a network not saved on the phone. */
    public final int getNetworkId() {
        return networkId;
    }

    public final boolean isJoinable() {
        return !enterprise || enterpriseAuthEnabled;
    }

    /** The settings to save for a network that the phone does not know yet. */
    final WifiConfiguration toConfiguration() {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        String password = preferences == null ? null : preferences.getString("wifi_password_" + ssid, null);
        if (secured && password != null && enterprise) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            configuration.enterpriseConfig.setPassword(password);
        } else if (secured && password != null && wep) {
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.wepTxKeyIndex = 0;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (secured && password != null) {
            configuration.preSharedKey = "\"" + password + "\"";
        } else {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        log.debug("AccessPoint", "new configuration for %s (secured: %b)", ssid, secured);
        return configuration;
    }
}
