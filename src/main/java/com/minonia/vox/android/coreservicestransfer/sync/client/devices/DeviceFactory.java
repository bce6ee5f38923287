/*
 * Keeps one AndroidDevice per process in a static field: getOrCreateInstance builds and
 * initializes it on the first call, and getInstance only returns what already exists.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.devices;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;

public class DeviceFactory {
    /**
     * Stays null until getOrCreateInstance runs; later calls ignore their context and reuse the
     * first one.
     */
    private static AndroidDevice instance = null;

    /**
     * @param context The application context
     * @return the instance of the device
     */
    public static AndroidDevice getOrCreateInstance(final Context context) {
        if (instance == null) {
            instance = new AndroidDevice();
            instance.initialize(context);
        }
        return instance;
    }

    public static AndroidDevice getInstance() {
        // Called before getOrCreateInstance, this logs an error and returns null.
        if (instance == null) {
            Log.e(CoreConfig.logTag, "DeviceFactory - getInstance NULL");
        }
        return instance;
    }
}
