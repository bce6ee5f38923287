package com.torsavio.syncml.sdk.datacodecs.versit;

import java.util.Vector;

/**
 * One logical versit line split into its name, parameters, raw value and encoding options.
 */
public class VersitCodec$ParsedLine {
    private final StringBuffer name;
    private final Vector params;
    private final StringBuffer value;
    private final VersitCodec$VersitOptions options;

    public VersitCodec$ParsedLine(StringBuffer name, Vector params, StringBuffer value,
            VersitCodec$VersitOptions options) {
        this.name = name;
        this.params = params;
        this.value = value;
        this.options = options;
    }

    public StringBuffer getName() {
        return name;
    }

    public Vector getParams() {
        return params;
    }

    public StringBuffer getValue() {
        return value;
    }

    public VersitCodec$VersitOptions getOptions() {
        return options;
    }
}
