package com.torsavio.syncml.sdk.lss;

import com.torsavio.syncml.sdk.database.DatabaseItem;

/**
 * Computes the checksums that a snapshot keeps per item, to tell later whether the item changed:
 * one over its fields, one over its photo.
 */
public interface ChecksumCalculation {
    int calculate(DatabaseItem item) throws DataSnapshotException;

    int calculatePhotoField(DatabaseItem item) throws DataSnapshotException;
}
