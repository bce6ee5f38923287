package com.torsavio.syncml.sdk.configurator;

import com.torsavio.syncml.sdk.database.DatabaseException;

/**
 * A database could not be set up because its configuration is missing or wrong.
 */
public class ConfigurationException extends DatabaseException {
    public ConfigurationException(String message) {
        super(message);
    }
}
