package com.minonia.p2p.containers.datacollector;

/** The user account on a device. */
public class Account extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("account_id", "text", "carrier", "text");
}
