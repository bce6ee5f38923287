package com.torsavio.syncml.sdk.configurator;

import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.transport.Transport;

/**
 * The client's configuration as the sync engine receives it: the transport to the server, the
 * factory of its local databases and the device's information (ConfigurationService).
 */
public interface Configuration {
    Transport getTransport();

    DatabaseFactory getDatabaseFactory();

    DeviceInformation getDeviceInformation();
}
