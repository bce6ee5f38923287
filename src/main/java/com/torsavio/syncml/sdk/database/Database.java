package com.torsavio.syncml.sdk.database;

import com.torsavio.syncml.sdk.am.InterruptRequestor;

import java.util.Vector;

/**
 * A local database that the sync engine reads and writes: opened for a source and an account, it
 * lists all or the modified items, takes the server's adds, replaces and deletes, and keeps the
 * sync anchor.
 */
public interface Database {
    void open(String source, String account) throws DatabaseException;

    void close() throws DatabaseException;

    void clear() throws DatabaseException;

    void reset() throws DatabaseException;

    void commitClientRecords();

    String getAnchor() throws DatabaseException;

    String getNextAnchor() throws DatabaseException;

    void setAnchor(String anchor) throws DatabaseException;

    Vector<ContentType> getContentTypes();

    Vector<DatabaseSupportedField> getSupportedFields(ContentType contentType) throws DatabaseException;

    int getMaxItemSize();

    DatabaseItemList getRecords();

    DatabaseItemList getModifiedRecords();

    void setInterruptRequster(InterruptRequestor interruptRequestor);

    void setOperationsTimeout(int timeout);

    void setProfile(String profile);

    boolean supportsFieldLevel();

    boolean supportsPhotoState();

    boolean supportsHierarchy();

    DatabaseItem get(String id) throws DatabaseException;

    DatabaseItem create(byte[] content, String contentType, String recordFilter) throws DatabaseException;

    DatabaseItem create(String target, byte[] content, String contentType, String signature)
            throws DatabaseException;

    DatabaseItem add(DatabaseItem item) throws DatabaseException;

    DatabaseItem add(byte[] content, String contentType, String profile) throws DatabaseException;

    DatabaseItem replace(String id, byte[] content, boolean isAddressBookView) throws DatabaseException;

    void delete(String id) throws DatabaseException;

    void add(Vector<DatabaseItem> items);

    void replace(Vector<DatabaseItem> items);

    void delete(Vector<DatabaseItem> items);

    int getRecordsCount();

    int getModifiedRecordsCount() throws DatabaseException;

    int getSyncedRecordsCount() throws DatabaseException;
}
