package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;

/** One column of a data collection table: its name and its type (text, int, long, date). */
public class DcColumnInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String type;

    public DcColumnInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }
}
