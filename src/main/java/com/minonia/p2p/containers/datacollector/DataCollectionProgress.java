package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Which tables of one side were uploaded. */
public class DataCollectionProgress implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Boolean> uploaded = new LinkedHashMap<String, Boolean>();

    public final synchronized void set(String table, boolean done) {
        uploaded.put(table, done);
    }
}
