package com.torsavio.dsp.service.prefs;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A named node of typed values. Values stay in memory until flush or save writes them.
 */
public interface Preferences {

    int TYPE_STRING = 0;
    int TYPE_BYTE_ARRAY = 1;
    int TYPE_BOOLEAN = 2;
    int TYPE_INT = 3;
    int TYPE_LONG = 4;

    String getName();

    Object get(String key);

    /** Stores the value as the given type (TYPE_*), converting a String or a Number to it. */
    void put(String key, Object value, int type);

    String getString(String key, String def);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean def);

    void putBoolean(String key, boolean value);

    int getInt(String key, int def);

    void putInt(String key, int value);

    long getLong(String key, long def);

    void putLong(String key, long value);

    byte[] getByteArray(String key, byte[] def);

    void putByteArray(String key, byte[] value);

    boolean contains(String key);

    void remove(String key);

    void clear();

    Enumeration keys();

    int size();

    void flush() throws IOException;

    void save() throws IOException;
}
