/*
 * Singleton that receives a context and a log through its constructor and a WifiManager through
 * field injection; it declares no methods.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WifiHotSpotManager {
    private final Context context;

    private final Log log;

    @Inject
    WifiManager mWifiManager;

    @Inject
    public WifiHotSpotManager(Context context, Log log) {
        this.context = context;
        this.log = log;
    }
}
