package com.minonia.p2p.containers.datacollector;

/** One error code of a side and how often it occurred. */
public class Error extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("code", "int", "count", "int");
}
