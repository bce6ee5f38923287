/*
 * Holds an optional Integer setting that is stored as a four-byte big-endian int through
 * DataOutput and read back through DataInput.
 */
package com.torsavio.syncml.sdk.settingsstorage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StorableInt implements Storable {
	private Integer value = null;
	 
	/**
	 * Private so that null can be passed, which lets the no-arg constructor leave the value unset
	 * until read fills it.
	 */
	private StorableInt(Integer v) {
		value = v;
	}
	
	public StorableInt(int v) {
		this(new Integer(v));
	}
	
	public StorableInt() {
		this(null);
	}
	
	public final Integer getValue() {
		return value;
	}
	
	@Override
	public final void write(DataOutput dataOutput) throws SettingsStorageException {
		try {
			// An unset value throws NullPointerException here, and it is not wrapped in
			// SettingsStorageException.
			dataOutput.writeInt(value.intValue());
		} catch (IOException e) {
			throw new SettingsStorageException("stream IO exception", e);
		}
	}
	
	@Override
	public final void read(DataInput dataInput) throws SettingsStorageException {
		try {
			value = new Integer(dataInput.readInt());
		} catch (IOException e) {
			throw new SettingsStorageException("stream IO exception", e);
		}
	}
	
	@Override
	public final Storable copy() {
		// Integer is immutable, so sharing it keeps the copy independent of this instance.
		return new StorableInt(value);
	}
}
