/*
 * Returns the Database service whose "source" property equals the requested source, fetched for
 * the account id and opened before it is returned. start must store the bundle context first.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseFactory;

/**
 * The Class DatabaseFactoryService.
 */
public class DatabaseFactoryService implements BundleActivator, DatabaseFactory {
	/** Service property naming the database source. **/
	public static final String SOURCE = "source";

	/** The bundle context. */
	private BundleContext fContext;
	/** {@inheritDoc} */
	@Override
	public Database getDatabase(final String dbSource, final String acctId) throws DatabaseException {
		Database result = null;
		// A null or empty source returns null without querying any services.
		if (dbSource == null || dbSource.length() == 0) {
			return result;
		}
		final ServiceReference[] refs = fContext.getServiceReferences(Database.class.getName());
		final int numRefs = refs.length;
		// The loop stops at the first matching reference, because result is then non-null. With no
		// match, null is returned.
		for (int ii = 0; ii < numRefs && result == null; ii++) {
			if (dbSource.equals(refs[ii].getProperty(SOURCE))) {
				result = (Database) refs[ii].getService(acctId);
				// open runs on every successful lookup, before the database is returned.
				result.open(dbSource, acctId);
			}
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void start(final BundleContext context) {
		fContext = context;
	}

	/** {@inheritDoc} */
	@Override
	public void stop(final BundleContext context) {
	}

}
