package com.torsavio.android.dsp.sysinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

/**
 * Properties of the device: device_mdn (the phone's own number, where the app may read it) and
 * device_software_version.
 */
public class AndroidSystemInfo implements SystemInfo, BundleActivator {

    private Context context;

    @Override
    public void start(BundleContext bundleContext) {
        context = (Context) bundleContext.getService(Context.class.getName());
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }

    @Override
    public String getProperty(String key) {
        if ("device_mdn".equals(key)) {
            try {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            } catch (SecurityException e) {
                // without the phone permissions the number is unknown
                return null;
            }
        }
        if ("device_software_version".equals(key)) {
            return Build.VERSION.RELEASE;
        }
        return null;
    }
}
