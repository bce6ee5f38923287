package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The additional name and value pairs of a side (the MCTAdditional table). */
public class NPValues implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = NPValue.COLUMNS;
    private final List<NPValue> values = new ArrayList<NPValue>();

    public final List<NPValue> getValues() {
        return values;
    }

    /** Sets the value of name, adding it the first time. */
    private synchronized void put(String name, String value) {
        for (NPValue pair : values) {
            if (name.equals(pair.get("name"))) {
                pair.set("value", value);
                return;
            }
        }
        NPValue pair = new NPValue();
        pair.set("name", name);
        pair.set("value", value);
        values.add(pair);
    }

    public final void setLatitude(String latitude) {
        put("latitude", latitude);
    }

    public final void setLongitude(String longitude) {
        put("longitude", longitude);
    }

    public final void setNetworkOperator(String networkOperator) {
        put("network_operator", networkOperator);
    }

    public final void setSimOperator(String simOperator) {
        put("sim_operator", simOperator);
    }

    public final void setNetworkName(String networkName) {
        put("network_name", networkName);
    }

    public final void setTimeZone(String timeZone) {
        put("time_zone", timeZone);
    }

    public final void markStandaloneApp() {
        put("app_type", "standalone");
    }

    public final void markIntegratedApp() {
        put("app_type", "integrated");
    }

    public final void markDefaultApp() {
        put("app_type", "default");
    }
}
