package com.minonia.p2p.containers.datacollector;

/** One interaction on a screen. */
public class PageInteraction extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("page", "text", "name", "text", "time", "long");
}
