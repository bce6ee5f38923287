package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * A field of an item: a field id and its value. A compound field holds a Vector of sub-fields, a
 * multi-valued one a Vector of values.
 */
public interface DatabaseField {
    int getId();

    Object getValue();

    int getDataType();

    int getSize();

    Vector getValueList();
}
