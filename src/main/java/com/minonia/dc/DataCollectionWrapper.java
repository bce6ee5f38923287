package com.minonia.dc;

import com.minonia.p2p.containers.datacollector.DataCollection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds this side's data collection for the whole transfer, shared by the screens and the
 * transfer engine.
 */
@Singleton
public class DataCollectionWrapper {
    private final DataCollection dataCollection = new DataCollection();

    @Inject
    public DataCollectionWrapper() {
    }

    public DataCollection getDataCollection() {
        return dataCollection;
    }
}
