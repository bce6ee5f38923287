package com.torsavio.syncml.sdk.database;

import java.util.Vector;

/**
 * One record of a database: its id, content type and fields, and its state since the last sync
 * (modification: 1 added, 2 replaced, 3 replaced with the photo unchanged).
 */
public interface DatabaseItem {
    String getId();

    String getParentId();

    String getTarget();

    String getContentType();

    Vector<DatabaseField> getFields();

    /** The item encoded in its content type. */
    byte[] getBinaryValue() throws DatabaseException;

    int modification();

    boolean isFieldLevel();

    /** Marks the item as sent (local true) or as written from the server. */
    void mark(boolean local) throws DatabaseException;

    DatabaseField getPhotoField();

    String getPhotoId();

    String getAccountName();

    String getGoogleAccountId();
}
