package com.torsavio.syncml.sdk.settingsstorage;

import java.util.Enumeration;

/**
 * Named values kept across runs (sync anchors, snapshots). open chooses the named store; close
 * writes it out.
 */
public interface SettingsStorage {
    void open(String name) throws SettingsStorageException;

    void close() throws SettingsStorageException;

    /** The value under key read into a copy of storable; that copy keeps its defaults if the key is absent. */
    Storable get(String key, Storable storable) throws SettingsStorageException;

    byte[] get(String key) throws SettingsStorageException;

    void set(String key, Storable storable) throws SettingsStorageException;

    void set(String key, byte[] value) throws SettingsStorageException;

    void delete(String key) throws SettingsStorageException;

    Enumeration names() throws SettingsStorageException;

    void clear() throws SettingsStorageException;
}
