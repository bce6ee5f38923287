package com.torsavio.syncml.sdk.datacodecs.xml;

/**
 * Joins a field id to an XML element, with flags for how its value is written (see XmlCodec).
 */
public class FieldMapping {
    private final int fieldId;
    private final int elementId;
    private final int flags;

    public FieldMapping(int fieldId, int elementId, int flags) {
        this.fieldId = fieldId;
        this.elementId = elementId;
        this.flags = flags;
    }

    public int getFieldId() {
        return fieldId;
    }

    public int getElementId() {
        return elementId;
    }

    public int getFlags() {
        return flags;
    }
}
