package com.minonia.p2p.containers.datacollector;

/** The Wi-Fi link of a side. */
public class Networking extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("ssid", "text", "link_speed", "int", "rssi", "int");

    public final void setSsid(String ssid) {
        set("ssid", ssid);
    }

    public final void setLinkSpeed(int linkSpeed) {
        set("link_speed", linkSpeed);
    }

    public final void setRssi(int rssi) {
        set("rssi", rssi);
    }

    /** The product the transfer runs in (standalone or integrated app). */
    public final void setProductField(String productField) {
        set("product_field", productField);
    }
}
