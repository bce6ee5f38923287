package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Developer settings from the file debug.properties in the app's external files directory, read
 * at each call, so a file put there later takes effect at once. Without the file every value is
 * its default.
 */
@Singleton
public class DebugProperties {

    private final Context context;

    @Inject
    public DebugProperties(Context context) {
        this.context = context;
    }

    public static File getFile(Context context) {
        return new File(context.getExternalFilesDir(null), "debug.properties");
    }

    private Properties load() {
        Properties properties = new Properties();
        File file = getFile(context);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                properties.clear();
            }
        }
        return properties;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return load().getProperty(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        String v = getString(key);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    public int getInt(String key, int def) {
        String v = getString(key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
