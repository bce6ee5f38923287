package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;

/** Upload progress of both sides of a transfer; kept in a file between uploads. */
public class MergedDataCollectionProgress implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DataCollectionProgress source = new DataCollectionProgress();
    private final DataCollectionProgress target = new DataCollectionProgress();

    public final DataCollectionProgress getSource() {
        return source;
    }

    public final DataCollectionProgress getTarget() {
        return target;
    }
}
