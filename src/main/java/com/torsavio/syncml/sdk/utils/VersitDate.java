package com.torsavio.syncml.sdk.utils;

import java.util.Date;

/**
 * A date that remembers whether it was given in UTC, so that it is written back the same way.
 */
public class VersitDate extends Date {
    private final boolean utc;

    public VersitDate(long time, boolean utc) {
        super(time);
        this.utc = utc;
    }

    public boolean isUTC() {
        return utc;
    }
}
