package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * A field that a database can store: its id, the ids of its parts in the order the database keeps
 * them, its largest size (0: no limit), how often it may occur in one item (0: any number) and
 * whether a longer value must be refused rather than cut.
 */
public class DatabaseSupportedField {
    private final int fieldId;
    private final int[] compoundFields;
    private final int maxSize;
    private final int maxOccur;
    private final boolean noTruncate;

    public DatabaseSupportedField(int fieldId, int maxSize, int maxOccur, boolean noTruncate) {
        this(fieldId, new int[0], maxSize, maxOccur, noTruncate);
    }

    public DatabaseSupportedField(int fieldId, int[] compoundFields, int maxSize, int maxOccur,
            boolean noTruncate) {
        this.fieldId = fieldId;
        this.compoundFields = compoundFields;
        this.maxSize = maxSize;
        this.maxOccur = maxOccur;
        this.noTruncate = noTruncate;
    }

    public int getFieldId() {
        return fieldId;
    }

    public int[] getCompoundFields() {
        return compoundFields;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxOccur() {
        return maxOccur;
    }

    public boolean getNoTruncate() {
        return noTruncate;
    }

    /** Supported fields carry no data type of their own: 0. */
    public int getDataType() {
        return 0;
    }

    public int getSize() {
        return maxSize;
    }

    /** Supported fields list no fixed values: null. */
    public Vector getValueList() {
        return null;
    }
}
