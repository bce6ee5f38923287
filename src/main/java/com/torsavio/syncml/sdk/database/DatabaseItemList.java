package com.torsavio.syncml.sdk.database;

/**
 * A set of items of a database (all of them, or the modified ones) that can be enumerated for an
 * account.
 */
public interface DatabaseItemList {
    DatabaseEnumeration items(String account);
}
