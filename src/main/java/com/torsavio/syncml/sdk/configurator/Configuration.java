package com.torsavio.syncml.sdk.configurator;

/**
 * The client's configuration as the sync engine receives it; the platform's implementation also
 * serves the device information (ConfigurationService).
 */
public interface Configuration {
}
