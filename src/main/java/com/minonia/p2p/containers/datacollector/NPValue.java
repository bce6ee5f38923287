package com.minonia.p2p.containers.datacollector;

/** A name and value pair of the additional table. */
public class NPValue extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("name", "text", "value", "text");
}
