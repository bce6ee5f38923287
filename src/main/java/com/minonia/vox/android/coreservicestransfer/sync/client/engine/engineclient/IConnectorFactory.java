package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * ConnectorFactory interface.
 */
public interface IConnectorFactory {
}
