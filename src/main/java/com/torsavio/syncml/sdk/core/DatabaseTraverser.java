package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.Vector;

/**
 * @classDescription Iterates over the items of a sync database and records
 *                   status keys to be committed later.
 */
interface DatabaseTraverser {

    /**
     * @methodDescription This method will check for more elements in the
     *                    iteration.
     * @methodType boolean
     * @return boolean
     * @throws OperationCancelledException
     * @throws DatabaseException
     */
    boolean hasMore() throws OperationCancelledException, DatabaseException;

    /**
     * @methodDescription This method will return the next element in the
     *                    iteration.
     */
    DatabaseItem next() throws OperationCancelledException, DatabaseException;

    /**
     * This method will add the items in the list to the database.
     * @param items
     */
    void addItems(Vector<DatabaseItem> items);

    /**
     * @methodDescription This method will set the iterator to previous Record
     * @methodType void
     */
    void rewind();

    /**
     * This method will replace the items in the list.
     * @param items
     */
    void replaceItems(Vector<DatabaseItem> items);

    /**
     * This method will delete the items in the list from the database.
     * @param items
     */
    void deleteItems(Vector<DatabaseItem> items);

    /**
     * This method will create a new item in the database.
     */
    DatabaseItem createItem(String name, byte[] data, String type, String parentName)  throws DatabaseException;

    /**
     * This method will save an individual record key so that the commit
     * method can update the record's mark.
     * @param key
     */
    void saveStatus(String key);

    /**
     * @methodDescription This method will commit each status record.
     * @methodType void
     */
    void commit();

    /**
     * @methodDescription This method will release the iterator data.
     * @methodType void
     */
    void release();

}
