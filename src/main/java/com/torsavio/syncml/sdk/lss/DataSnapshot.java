package com.torsavio.syncml.sdk.lss;

import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.Enumeration;

/**
 * What a database last synced: per item id a checksum and a version, so that added, changed and
 * deleted items can be found.
 */
public interface DataSnapshot {
    void update(DatabaseItem item) throws DataSnapshotException;

    void updateVersion(String itemId, int newVersion);

    void delete(String id) throws DataSnapshotException;

    boolean changed(DatabaseItem item) throws DataSnapshotException;

    boolean exists(String itemId) throws DataSnapshotException;

    Long getPhotoCrc(DatabaseItem item) throws DataSnapshotException;

    /** The ids in the snapshot that are not among the existing items. */
    Enumeration missing(Enumeration existing) throws DataSnapshotException;

    int getSnapshotSize() throws DataSnapshotException;

    void reset() throws DataSnapshotException;

    void close() throws DataSnapshotException;

    ChecksumCalculation getCalculation();

    void setCalculation(ChecksumCalculation calculation);
}
