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

    /** Notes when the user entered the screen of that name. */
    public final synchronized void setScreenEntered(String name) {
        page(name).set("entered", System.currentTimeMillis());
    }

    public final synchronized void setScreenExited(String name) {
        page(name).set("exited", System.currentTimeMillis());
    }

    private Page page(String name) {
        Page page = pageMap.get(name);
        if (page == null) {
            page = new Page();
            page.set("name", name);
            pageMap.put(name, page);
        }
        return page;
    }
}
