package com.torsavio.syncml.sdk.core;

/**
 * How often a field with the given parameters may occur in one item.
 */
public class SupportedField$FieldOccurrences {
    private final String[] params;
    private final int maxOccur;

    public SupportedField$FieldOccurrences(String[] params, int maxOccur) {
        this.params = params;
        this.maxOccur = maxOccur;
    }
}
