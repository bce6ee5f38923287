package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * A field with its id and value, and optionally a data type and a list of allowed values.
 */
public class DatabaseFieldImpl implements DatabaseField {
    private final int id;
    private final Object value;
    private final int dataType;
    private final Vector valueList;

    public DatabaseFieldImpl(int id, Object value) {
        this(id, value, 0, null);
    }

    public DatabaseFieldImpl(int id, Object value, int dataType) {
        this(id, value, dataType, null);
    }

    public DatabaseFieldImpl(int id, Object value, int dataType, Vector valueList) {
        this.id = id;
        this.value = value;
        this.dataType = dataType;
        this.valueList = valueList;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    /** The length of a text or binary value, 0 for other values. */
    @Override
    public int getSize() {
        if (value instanceof String) {
            return ((String) value).length();
        }
        return value instanceof byte[] ? ((byte[]) value).length : 0;
    }

    @Override
    public Vector getValueList() {
        return valueList;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
