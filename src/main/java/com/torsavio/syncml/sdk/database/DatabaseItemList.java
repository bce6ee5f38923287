package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * A set of items of a database (all of them, or the modified ones) that can be enumerated for an
 * account, and through which the sync engine finds, creates and writes items.
 */
public interface DatabaseItemList {
    DatabaseEnumeration items(String account);

    DatabaseItem get(String id) throws DatabaseException;

    DatabaseItem create(String target, byte[] content, String contentType, String signature)
            throws DatabaseException;

    void add(Vector<DatabaseItem> items);

    void replace(Vector<DatabaseItem> items);

    void delete(Vector<DatabaseItem> items);
}
