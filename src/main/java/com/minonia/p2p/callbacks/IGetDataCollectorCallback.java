package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.datacollector.DataCollection;

/** Receives the source's data collection. */
public interface IGetDataCollectorCallback {
    void onSuccess(DataCollection dataCollection);

    void onError(P2PException exception);

    void onUnauthorized();
}
