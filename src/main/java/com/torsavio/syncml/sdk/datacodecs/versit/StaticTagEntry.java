package com.torsavio.syncml.sdk.datacodecs.versit;

/**
 * A row of a versit codec's table: a property name with its exact parameters, the field id it
 * stands for, the ids of the parts of its value (none for a simple value) and the type flags of
 * its value (see VersitCodec).
 */
public class StaticTagEntry {
    private final String name;
    private final String[] params;
    private final int fieldId;
    private final int[] subFieldIds;
    private final int type;

    public StaticTagEntry(String name, String[] params, int fieldId, int[] subFieldIds, int type) {
        this.name = name;
        this.params = params;
        this.fieldId = fieldId;
        this.subFieldIds = subFieldIds;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String[] getParams() {
        return params;
    }

    public int getFieldId() {
        return fieldId;
    }

    public int[] getSubFieldIds() {
        return subFieldIds;
    }

    public int getType() {
        return type;
    }
}
