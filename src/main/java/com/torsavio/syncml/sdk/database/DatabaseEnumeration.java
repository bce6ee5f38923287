/*
 * Declares a cursor over database items whose stepping calls can fail with a database error or be
 * cancelled.
 */
package com.torsavio.syncml.sdk.database;

import com.torsavio.syncml.sdk.OperationCancelledException;

public interface DatabaseEnumeration {
    boolean hasMoreElements() throws OperationCancelledException, DatabaseException;

    DatabaseItem nextElement() throws OperationCancelledException, DatabaseException;

	void deleteTempCache();
}
