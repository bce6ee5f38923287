package com.minonia.p2p.containers.datacollector;

/** The Wi-Fi link of a side. */
public class Networking extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("ssid", "text", "link_speed", "int", "rssi", "int");
}
