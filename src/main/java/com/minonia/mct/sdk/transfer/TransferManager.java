package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.p2p.containers.ItemCollection;

/**
 * A transfer of the phone's content: each category is put in the queue, between prepare and
 * finish.
 */
public abstract class TransferManager {
    protected TransferProgress progress;
    protected final ItemCollection queue = new ItemCollection();

    protected abstract void backupContacts();

    protected abstract void backupDocuments();

    protected abstract void backupMusic();

    protected abstract void backupPhotos();

    protected abstract void backupVideos();

    protected abstract void finish();

    protected abstract void prepare();
}
