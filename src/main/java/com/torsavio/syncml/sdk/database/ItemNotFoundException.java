package com.torsavio.syncml.sdk.database;

/**
 * No item of the database has the requested id.
 */
public class ItemNotFoundException extends DatabaseException {
    public ItemNotFoundException() {
        super("item not found");
    }
}
