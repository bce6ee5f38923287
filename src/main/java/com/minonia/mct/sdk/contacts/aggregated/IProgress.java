package com.minonia.mct.sdk.contacts.aggregated;

import com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener;

/**
 * Adds nothing to ITransferListener; it is the listener type this package's API accepts.
 */
public interface IProgress extends ITransferListener {

}
