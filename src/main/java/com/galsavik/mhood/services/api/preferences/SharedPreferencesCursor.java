/*
 * Presents a preference map as a two-column cursor in which row i holds keys[i] and that key's
 * mapped value. The keys array therefore sets the row order and must have at least as many entries
 * as the map. Values come back as their toString text, and the numeric getters parse that text.
 */
package com.galsavik.mhood.services.api.preferences;

import android.database.AbstractCursor;

import java.util.Map;

/**
 * "Cursor" adapter for SharedPreferences, exposing each entry as a
 * "key" / "value" row.
 */
public class SharedPreferencesCursor extends AbstractCursor {

	String[] keys;
	Map<String, ?> preferenceMap;

    @Override
	public int getCount() {
		// With no map the cursor is empty and reports no columns.
		return preferenceMap == null ? 0 : preferenceMap.size();
	}
	
    @Override
	public String[] getColumnNames() {
		return preferenceMap == null ? new String[0] : new String[] { "key", "value" };
	}
	
    @Override
	public String getString(int column) {
		checkPosition();
		int pos = getPosition();
		switch(column) {
			case 0 : return keys[pos];
			// A null value throws NullPointerException here; isNull(1) reports that case.
			case 1 : return preferenceMap.get(keys[pos]).toString();
		}
		return null;
	}

    @Override
    public short getShort(int column) {
        checkPosition();
        switch(column) {
            // Only column 1 is parsed from its text: 300 works, while 40000 or non-numeric text
            // throws NumberFormatException, and any other column is rejected.
            case 1 : return Short.valueOf(getString(column));
            default : throw new IllegalArgumentException("Invalid column parameter: "+column);
        }
    }

    @Override
    public int getInt(int column) {
        checkPosition();
        switch(column) {
            case 1 : return Integer.valueOf(getString(column));
            default : throw new IllegalArgumentException("Invalid column parameter: "+column);
        }
    }

    @Override
    public long getLong(int column) {
        checkPosition();
        switch(column) {
            case 1 : return Long.valueOf(getString(column));
            default : throw new IllegalArgumentException("Invalid column parameter: "+column);
        }
    }

    @Override
    public float getFloat(int column) {
        checkPosition();
        switch(column) {
            case 1 : return Float.valueOf(getString(column));
            default : throw new IllegalArgumentException("Invalid column parameter: "+column);
        }
    }

    @Override
    public double getDouble(int column) {
        checkPosition();
        switch(column) {
            case 1 : return Double.valueOf(getString(column));
            default : throw new IllegalArgumentException("Invalid column parameter: "+column);
        }
    }

    @Override
	public boolean isNull(int column) {
		checkPosition();
		int pos = getPosition();
		switch(column) {
			case 1 : return preferenceMap.get(keys[pos]) == null;
		}
		// The key column and unknown columns are never reported null.
		return false;
	}
}
