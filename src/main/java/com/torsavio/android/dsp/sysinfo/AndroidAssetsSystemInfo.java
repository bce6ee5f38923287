package com.torsavio.android.dsp.sysinfo;

import android.content.Context;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties that ship with the app in assets/system.properties (customer and the feature
 * switches).
 */
public class AndroidAssetsSystemInfo implements SystemInfo, BundleActivator {

    public static final String SYSTEM_INFO_FILE_NAME = "system.properties";
    private final Properties properties = new Properties();

    @Override
    public void start(BundleContext context) throws IOException {
        Context androidContext = (Context) context.getService(Context.class.getName());
        try (InputStream in = androidContext.getAssets().open(SYSTEM_INFO_FILE_NAME)) {
            properties.load(in);
        }
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
