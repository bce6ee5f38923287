package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The screens of a side by name. */
public class Pages implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Page> pageMap = new LinkedHashMap<String, Page>();

    public final Map<String, Page> getPageMap() {
        return pageMap;
    }
}
