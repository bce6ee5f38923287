package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.database.DatabaseEnumeration;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseItemList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * @classDescription - This class will iterator over Flat Hierarchy data.
 */
class FlatDatabaseTraverser implements DatabaseTraverser {

    private final SyncDatabase database;
    private DatabaseItemList items;
    private String itemFilter;// Filter string for which type of record want to
    // iterate
    private DatabaseEnumeration enumeration;
    private ByteArrayOutputStream statusStream;
    private int statusCount;
    private DatabaseItem currentItem;
    private boolean rewound;// Set flag to represent, it should return previous
    // record.Therefore if set rewind flag,then 'next'
    // method will return same object

    public FlatDatabaseTraverser(final SyncDatabase database,
            final String itemFilter) {
        this.database = database;
        this.itemFilter = itemFilter;
    }

    /**
     * @methodDescription It will check where this database has more objects and
     *                    return the same. During this it will check whether we
     *                    have already read records from database. If not then we
     *                    will get record enumerator from database. This will
     *                    help us to read records one by one.
     */
    @Override
    public final boolean hasMore() throws OperationCancelledException,
    DatabaseException {
        initialize();
        // A pending rewind counts as one more item, even when the enumeration is exhausted.
        return rewound || enumeration.hasMoreElements();
    }

    /**
     * @methodDescription Unless the traverser was rewound, this method fetches
     *                    the next record; it then returns the current record.
     */
    @Override
    public final DatabaseItem next() throws OperationCancelledException,
    DatabaseException {
        initialize();
        if (!rewound) {
            // A failed fetch reaches the caller as it is, as in hasMore.
            currentItem = enumeration
            .nextElement();
        }
        // A rewind replays only one item.
        rewound = false;
        return currentItem;
    }

    /**
     * @methodDescription This method will set the rewound flag to true so
     *                    that it should return previous record. The variable
     *                    currentItem is currently pointing to that.
     */
    @Override
    public final void rewind() {
        // Only one step back is kept, so a second rewind before next() throws.
        if( rewound ) {
            throw new IllegalStateException( "rewindToPreviousRecord is called twice" );

        }
        rewound = true;
    }

    private void initialize() {
        if (statusStream == null) {
            statusStream = new ByteArrayOutputStream();
            statusCount = 0;
        }

        if( items == null ) {
            // Chosen once per traverser: all records on a full sync, else only the modified ones,
            // filtered by itemFilter.
            items = database.isFullSync() ?
                database.getDataStore().getRecords() :
                    database.getDataStore().getModifiedRecords();
            enumeration = items.items(itemFilter);
            rewound = false; //with the new items set, rewind flag is defaulted to false
        }
    }

    private DatabaseItemList getItems() {
        initialize();
        return items;
    }

    /**
     * @methodDescription This method will commit each status record.
     */
    @Override
    public final void commit() {

        if (statusStream != null) {

            final DataInputStream keyStream = new DataInputStream(
                    new ByteArrayInputStream(statusStream.toByteArray()));

            // Keys are read back in save order, and statusCount says how many writeUTF entries the
            // stream holds.
            for (int count = 0; count < statusCount; ++count) {
                try {
                    final String key = keyStream.readUTF();
                    // A DatabaseException for one key skips it and commit goes on. The stream is
                    // not cleared, so a second commit marks the same keys again.
                    getItems().get(key).mark(false);
                } catch (final IOException exception) {
                    throw new RuntimeException("Failed to commit record: "
                            + exception.toString());
                } catch (final DatabaseException exception) {
                    // continue
                }
            }
        }
    }

    /**
     * @methodDescription This method will save record's key and later on mark
     *                    these flag in commit method.
     */
    @Override
    public final void saveStatus(final String key) {
        // The stream exists only after hasMore, next or another call that initializes. A key saved
        // twice is marked twice.
        if (statusStream == null) {
            throw new IllegalStateException("status hashtable is null");
        }

        try {
            // DataOutputStream writes straight through, so no flush is needed. A key over 65535
            // encoded bytes makes writeUTF throw, which surfaces as a RuntimeException.
            final DataOutputStream keyStream = new DataOutputStream(statusStream);
            keyStream.writeUTF(key);
            ++statusCount;
        } catch (final IOException exception) {
            throw new RuntimeException("Failed to save status: "
                    + exception.toString());
        }
    }

    /**
     * @methodDescription This method creates a new item in the item list.
     */
    @Override
    public final DatabaseItem createItem(final String name, final byte[] data,
            final String type, final String parent) throws DatabaseException {
        // Writes go to the same item list being traversed, which is loaded first if needed.
        return getItems().create(name, data, type, parent);
    }

    /**
     * @methodDescription This method will add the items in the list to the
     *                    database..
     */
    @Override
    public final void addItems(final Vector<DatabaseItem> items) {
        getItems().add(items);
    }

    /**
     * @methodDescription This methods replace the items.
     */
    @Override
    public final void replaceItems(final Vector<DatabaseItem> items) {
        getItems().replace(items);
    }

    /**
     * @methodDescription This methods deletes the items in the list.
     */
    @Override
    public final void deleteItems(final Vector<DatabaseItem> items) {
        getItems().delete(items);
    }

    /**
     * @methodDescription This method will release the temporary cache of the
     *                    enumeration, if any.
     */
    @Override
    public final void release() {
        if (enumeration != null) {
            // Only the temporary cache of the enumeration is freed; the items and saved keys stay.
            enumeration.deleteTempCache();
        }
    }
}
