package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.ItemCollection;

/** Receives what the source offers; onNotReady while the source is still scanning. */
public interface IItemCollectionCallback {
    void onSuccess(ItemCollection itemCollection);

    void onNotReady();

    void onError(P2PException exception);

    void onUnauthorized();
}
