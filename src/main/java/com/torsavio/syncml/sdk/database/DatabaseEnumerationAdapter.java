/*
 * Wraps a plain Enumeration as a DatabaseEnumeration, casting each element to DatabaseItem and
 * never throwing the declared checked exceptions.
 */
package com.torsavio.syncml.sdk.database;

import java.util.Enumeration;

public final class DatabaseEnumerationAdapter implements DatabaseEnumeration {
    private Enumeration enumeration;

    public DatabaseEnumerationAdapter(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final boolean hasMoreElements() {
        return enumeration.hasMoreElements();
    }

    @Override
    public final DatabaseItem nextElement() {
        // Throws ClassCastException if the wrapped enumeration yields anything that is not a
        // DatabaseItem.
        return (DatabaseItem)enumeration.nextElement();
    }

	/**
	 * The adapter keeps no temporary cache, so there is nothing to delete.
	 */
	@Override
	public final void deleteTempCache() {
	}
}
