package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;

/** A screen the user saw, with the interactions on it. */
public class Page extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("name", "text", "entered", "long", "exited", "long");
    private final List<PageInteraction> interactions = new ArrayList<PageInteraction>();

    public final List<PageInteraction> getInteractions() {
        return interactions;
    }
}
