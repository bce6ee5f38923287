package com.torsavio.syncml.sdk.database;

/**
 * Finds the database of a source (such as "contacts") and opens it for an account.
 */
public interface DatabaseFactory {
    Database getDatabase(String source, String account) throws DatabaseException;
}
