package com.minonia.p2p.containers.datacollector;

/** The device a side ran on. */
public class Device extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("platform", "text", "os_version", "text", "manufacturer", "text", "model", "text");

    public final void setPlatform(String platform) {
        set("platform", platform);
    }

    public final void setOsVersion(String osVersion) {
        set("os_version", osVersion);
    }

    public final void setManufacturer(String manufacturer) {
        set("manufacturer", manufacturer);
    }

    public final void setModel(String model) {
        set("model", model);
    }
}
