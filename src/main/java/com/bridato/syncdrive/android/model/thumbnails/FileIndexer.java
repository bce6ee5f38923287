package com.bridato.syncdrive.android.model.thumbnails;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Small text values by key (e.g. the path of an item's preview), kept in a properties file so
 * they survive a restart.
 */
public class FileIndexer {

    private static final String TAG = "FileIndexer";

    private final File file;
    private final Log log;
    private final Properties values = new Properties();

    public FileIndexer(File directory, Log log) {
        this.file = new File(directory, "file_index.properties");
        this.log = log;
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    values.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                log.warn(TAG, "cannot read %s: %s", file, e);
            }
        }
    }

    public synchronized String get(String key) {
        return key == null ? null : values.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        values.setProperty(key, value);
        save();
    }

    public synchronized void remove(String key) {
        if (key != null && values.remove(key) != null) {
            save();
        }
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    private void save() {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            log.warn(TAG, "cannot write %s: %s", file, e);
        }
    }
}
