package com.minonia.p2p.containers.datacollector;

/** Names shared by the data collection records and the engine that uploads them. */
public interface IDataCollectionConstants {
    String TRANSFER_ID = "transfer_id";
    String ROLE = "role";
    String SOURCE = "source";
    String TARGET = "target";
}
