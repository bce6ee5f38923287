/*
 * Pairs a relative database directory path with a database name, both set in the constructor.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.connector;

class BConnectorFactory$TDbName {
	String dbPath;
	String dbName;

	public BConnectorFactory$TDbName(String path, String name) {
		dbPath = path;
		dbName = name;
	}
}
