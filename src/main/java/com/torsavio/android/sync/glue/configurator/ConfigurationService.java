package com.torsavio.android.sync.glue.configurator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.transport.Transport;

/**
 * The engine's configuration and the device's information, read from the platform: the model and
 * maker from Build, the software version from the app's version name, the id from the device's
 * Android id, tablet from the screen size. The transport and the database factory are the
 * framework's services of those names.
 */
public class ConfigurationService implements BundleActivator, com.torsavio.syncml.sdk.configurator.Configuration,
        DeviceInformation {
    private static final int DEFAULT_MAX_MSG_SIZE = 64 * 1024;

    private BundleContext bundleContext;
    private Context context;
    private int maxMsgSize = DEFAULT_MAX_MSG_SIZE;

    @Override
    public void start(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
        context = (Context) bundleContext.getService(Context.class.getName());
    }

    @Override
    public Transport getTransport() {
        return (Transport) bundleContext.getService(Transport.class.getName());
    }

    @Override
    public DatabaseFactory getDatabaseFactory() {
        return (DatabaseFactory) bundleContext.getService(DatabaseFactory.class.getName());
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return this;
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }

    @Override
    public int getMaxMsgSize() {
        return maxMsgSize;
    }

    @Override
    public void setMaxMsgSize(int maxmsgsize) {
        maxMsgSize = maxmsgsize;
    }

    @Override
    public String getDeviceId() {
        return "android:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getGoogleModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceType() {
        return isDeviceTabletType() ? "tablet" : "phone";
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public boolean isUTCSupported() {
        return true;
    }

    /** The app's version name, or "" when the package can't be read. */
    @Override
    public String getSoftwareVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getHardwareVersion() {
        return Build.HARDWARE;
    }

    @Override
    public String getAndroidDeviceModel() {
        return Build.DEVICE;
    }

    @Override
    public boolean isDeviceTabletType() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
