package com.torsavio.syncml.sdk.settingsstorage;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A value that a settings storage keeps as bytes. copy gives a new object of the same kind, which
 * read then fills.
 */
public interface Storable {
    void write(DataOutput dataOutput) throws SettingsStorageException;

    void read(DataInput dataInput) throws SettingsStorageException;

    Storable copy();
}
