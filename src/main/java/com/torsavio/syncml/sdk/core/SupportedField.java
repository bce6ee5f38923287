package com.torsavio.syncml.sdk.core;

import java.util.Vector;

/**
 * A field as the device information tells the server about it: its name in the content type, the
 * parameter sets it takes, the order of its parts, and its size and occurrence limits.
 */
public class SupportedField {
    private String name;
    private Vector params;
    private String fieldOrder;
    private int maxSize;
    private int maxOccur;
    private boolean noTruncate;
    private Vector occurrences;
    private int dataType;
    private int size;
    private Vector valueList;

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Vector params) {
        this.params = params;
    }

    public void setFieldOrder(String fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxOccur(int maxOccur) {
        this.maxOccur = maxOccur;
    }

    public void setNoTruncate(boolean noTruncate) {
        this.noTruncate = noTruncate;
    }

    public void setOccurrences(Vector occurrences) {
        this.occurrences = occurrences;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setValueList(Vector valueList) {
        this.valueList = valueList;
    }
}
