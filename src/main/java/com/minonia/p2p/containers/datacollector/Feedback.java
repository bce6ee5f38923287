package com.minonia.p2p.containers.datacollector;

/** The user's rating of a transfer. */
public class Feedback extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("rating", "int", "comment", "text");
}
