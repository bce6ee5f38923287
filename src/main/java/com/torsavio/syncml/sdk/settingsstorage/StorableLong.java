/*
 * Holds an optional, mutable Long setting stored as its decimal text with writeUTF, rather than as
 * eight raw bytes.
 */
package com.torsavio.syncml.sdk.settingsstorage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StorableLong implements Storable {
	private Long value = null;
	
	private StorableLong(Long v) {
		value = v;
	}
	
	public StorableLong(long v) {
		this(new Long(v));
	}

	public StorableLong() {
		this(null);
	}
	
	public final Long getValue() {
		return value;
	}
	
	public final void setValue(Long v) {
		value = v;
	}
	
	@Override
	public final void write(DataOutput dataOutput) throws SettingsStorageException {
		try {
			// An unset value throws NullPointerException. For example, 42 is written as a two-byte
			// length of 2 followed by the characters "42".
			dataOutput.writeUTF(value.toString());
		} catch (IOException e) {
			throw new SettingsStorageException("stream IO exception", e);
		}
	}
	
	@Override
	public final void read(DataInput dataInput) throws SettingsStorageException {
		try {
			// Malformed text makes parseLong throw NumberFormatException, which escapes unwrapped;
			// the parsed long is autoboxed into the field.
			value = Long.parseLong(dataInput.readUTF());
		} catch (IOException e) {
			throw new SettingsStorageException("stream IO exception", e);
		}
	}
	
	@Override
	public final Storable copy() {
		// Long is immutable, so sharing it keeps the copy independent, though later setValue calls
		// on either object do not affect the other.
		return new StorableLong(value);
	}
}
