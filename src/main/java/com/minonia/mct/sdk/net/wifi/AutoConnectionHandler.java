package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Joins the phones' common Wi-Fi network: a given access point, or the target set before, or one
 * of the known routers that were added.
 */
public class AutoConnectionHandler {
    private static final String TAG = "AutoConnectionHandler";
    private final Context context;
    private final Log log;
    private final RoutersList routersList;
    private final List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
    private AccessPoint target;

    @Inject
    public AutoConnectionHandler(Context context, Log log, RoutersList routersList) {
        this.context = context;
        this.log = log;
        this.routersList = routersList;
    }

    /** Joining is possible only with Wi-Fi on and known routers to join. */
    public static boolean isAutoConnectionEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled() && !new RoutersList(context).isEmpty();
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** A known router to join when nothing else is asked for. */
    public final void addAccessPoint(AccessPoint accessPoint) {
        if (!accessPoints.contains(accessPoint)) {
            accessPoints.add(accessPoint);
        }
    }

    /** The network that connect(boolean) joins first. */
    public final void setAccessPoint(AccessPoint accessPoint) {
        target = accessPoint;
    }

    /** Joins the given network, saving it first when the phone does not know it. */
    public final boolean connect(AccessPoint accessPoint) {
        WifiManager wifiManager = wifiManager();
        if (accessPoint == null || !accessPoint.isJoinable() || routersList.isBlacklisted(accessPoint.getSsid())) {
            return false;
        }
        wifiManager.setWifiEnabled(true);
        int networkId = accessPoint.getNetworkId();
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(accessPoint.toConfiguration());
        }
        boolean joined = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        log.debug(TAG, "connect(%s): %b", accessPoint.getSsid(), joined);
        return joined;
    }

    /**
     * Joins the target, else the first known router that will join. Unless enforce is set, a phone
     * already on a known router stays there. Returns true when no network could be joined, which
     * may mean that the phone is away from its routers (roaming).
     */
    public final boolean connect(boolean enforce) {
        WifiInfo info = wifiManager().getConnectionInfo();
        String current = info == null ? null : RoutersList.unquote(info.getSSID());
        if (!enforce && current != null && (routersList.contains(current)
                || (target != null && target.getSsid().equals(current)))) {
            return false;
        }
        List<AccessPoint> candidates = new ArrayList<AccessPoint>(accessPoints);
        if (target != null) {
            candidates.add(0, target);
        }
        for (AccessPoint accessPoint : candidates) {
            if (connect(accessPoint)) {
                return false;
            }
        }
        return true;
    }
}
