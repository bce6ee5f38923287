/*
 * Hands out one AndroidDatabase per instance key. Each is created on first request with the
 * BundleContext saved by start, and kept in a static table shared by every factory instance. start
 * must run before getInstance, since new databases take that context.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceInstanceFactory;

import java.util.Hashtable;

/**
 * The Class AndroidDatabaseFactory.
 */
public class AndroidDatabaseFactory implements BundleActivator, ServiceInstanceFactory {

	
	public static Hashtable<String, Object> androidDatabaseInstanceTable = new Hashtable<String, Object>();
	private BundleContext context;
	
	/** {@inheritDoc} */
	@Override
	public Object getInstance(final String instanceKey) {
		
			Object object;
			// A key seen for the first time gets a new database, and later calls with the same key
			// return that same object.
			if (androidDatabaseInstanceTable != null
					&& androidDatabaseInstanceTable.get(instanceKey) == null) {
				object = new AndroidDatabase(context);
				androidDatabaseInstanceTable.put(instanceKey, object);
			} else if (androidDatabaseInstanceTable != null) {
				object = androidDatabaseInstanceTable.get(instanceKey);
			} else
				object = null;
	
			return object;
			
		
		}

	/** {@inheritDoc} */
	@Override
	public void start(final BundleContext c) {
		context = c;
	}

	/** {@inheritDoc} */
	@Override
	public void stop(final BundleContext c) {
	}
	
	
public static void removeAccountDatabaseInstance(String accountId)
{
	
	if(androidDatabaseInstanceTable != null && androidDatabaseInstanceTable.get(accountId) != null){
		// After removal, the next getInstance for this account builds a fresh database.
		androidDatabaseInstanceTable.remove(accountId);
	}
}

}
