package com.torsavio.android.dsp.service.prefs;

import android.content.Context;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each preference node in a private file of the app named after the node. The file holds
 * an int count, then for each entry the UTF key, an int type (Preferences.TYPE_*) and the value:
 * UTF, int length and bytes, boolean, int or long.
 */
public class AndroidPreferencesService implements PreferencesService, BundleActivator {

    private final Hashtable<String, AndroidPreferences> nodes = new Hashtable<String, AndroidPreferences>();
    private Context context;

    @Override
    public void start(BundleContext bundleContext) {
        context = (Context) bundleContext.getService(Context.class.getName());
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }

    @Override
    public synchronized Preferences getPreferences(String name) throws IOException {
        AndroidPreferences node = nodes.get(name);
        if (node == null) {
            node = new AndroidPreferences(name, context.getFileStreamPath(name));
            node.load();
            nodes.put(name, node);
        }
        return node;
    }

    @Override
    public synchronized boolean hasPreferences(String name) {
        return nodes.containsKey(name) || context.getFileStreamPath(name).exists();
    }

    /** The node and its file take the new name; a node of that name is replaced. */
    @Override
    public synchronized void renamePreferences(String from, String to) {
        AndroidPreferences node = nodes.remove(from);
        File toFile = context.getFileStreamPath(to);
        nodes.remove(to);
        toFile.delete();
        context.getFileStreamPath(from).renameTo(toFile);
        if (node != null) {
            node.rename(to, toFile);
            nodes.put(to, node);
        }
    }

    private static class AndroidPreferences implements Preferences {

        private final Map<String, Object> values = new LinkedHashMap<String, Object>();
        private String name;
        private File file;

        AndroidPreferences(String name, File file) {
            this.name = name;
            this.file = file;
        }

        synchronized void rename(String name, File file) {
            this.name = name;
            this.file = file;
        }

        synchronized void load() throws IOException {
            if (!file.exists()) {
                return;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    switch (in.readInt()) {
                        case TYPE_STRING:
                            values.put(key, in.readUTF());
                            break;
                        case TYPE_BYTE_ARRAY:
                            byte[] bytes = new byte[in.readInt()];
                            in.readFully(bytes);
                            values.put(key, bytes);
                            break;
                        case TYPE_BOOLEAN:
                            values.put(key, in.readBoolean());
                            break;
                        case TYPE_INT:
                            values.put(key, in.readInt());
                            break;
                        case TYPE_LONG:
                            values.put(key, in.readLong());
                            break;
                        default:
                            throw new IOException("unknown value type in " + file);
                    }
                }
            }
        }

        @Override
        public synchronized void flush() throws IOException {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeInt(values.size());
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    out.writeUTF(entry.getKey());
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        out.writeInt(TYPE_STRING);
                        out.writeUTF((String) value);
                    } else if (value instanceof byte[]) {
                        out.writeInt(TYPE_BYTE_ARRAY);
                        out.writeInt(((byte[]) value).length);
                        out.write((byte[]) value);
                    } else if (value instanceof Boolean) {
                        out.writeInt(TYPE_BOOLEAN);
                        out.writeBoolean((Boolean) value);
                    } else if (value instanceof Integer) {
                        out.writeInt(TYPE_INT);
                        out.writeInt((Integer) value);
                    } else {
                        out.writeInt(TYPE_LONG);
                        out.writeLong((Long) value);
                    }
                }
            }
        }

        @Override
        public void save() throws IOException {
            flush();
        }

        @Override
        public synchronized String getName() {
            return name;
        }

        @Override
        public synchronized Object get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, Object value, int type) {
            switch (type) {
                case TYPE_STRING:
                    putString(key, String.valueOf(value));
                    break;
                case TYPE_BYTE_ARRAY:
                    putByteArray(key, (byte[]) value);
                    break;
                case TYPE_BOOLEAN:
                    putBoolean(key, value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString()));
                    break;
                case TYPE_INT:
                    putInt(key, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
                    break;
                case TYPE_LONG:
                    putLong(key, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
                    break;
                default:
                    throw new IllegalArgumentException("unknown value type " + type);
            }
        }

        private synchronized Object value(String key, Object def) {
            Object value = values.get(key);
            return value == null ? def : value;
        }

        private synchronized void set(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public String getString(String key, String def) {
            return (String) value(key, def);
        }

        @Override
        public void putString(String key, String value) {
            set(key, value);
        }

        @Override
        public boolean getBoolean(String key, boolean def) {
            return (Boolean) value(key, def);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            set(key, value);
        }

        @Override
        public int getInt(String key, int def) {
            return (Integer) value(key, def);
        }

        @Override
        public void putInt(String key, int value) {
            set(key, value);
        }

        @Override
        public long getLong(String key, long def) {
            return (Long) value(key, def);
        }

        @Override
        public void putLong(String key, long value) {
            set(key, value);
        }

        @Override
        public byte[] getByteArray(String key, byte[] def) {
            return (byte[]) value(key, def);
        }

        @Override
        public void putByteArray(String key, byte[] value) {
            set(key, value);
        }

        @Override
        public synchronized boolean contains(String key) {
            return values.containsKey(key);
        }

        @Override
        public synchronized void remove(String key) {
            values.remove(key);
        }

        @Override
        public synchronized void clear() {
            values.clear();
        }

        @Override
        public synchronized Enumeration keys() {
            return Collections.enumeration(new java.util.ArrayList<String>(values.keySet()));
        }

        @Override
        public synchronized int size() {
            return values.size();
        }
    }
}
