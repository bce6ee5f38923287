/*
 * Shared string constants for sync server requests: XML fragments used to assemble request bodies,
 * URL path and query pieces, an HTTP header name, and keys for settings and event parameters.
 * SyncService and Syncparams implement or extend this interface, so they use the names
 * unqualified.
 */
package com.torsavio.android.sync.glue.sync;

/**
 * Sync Implementation specific constants
 */
public interface SyncConstants {

	String DEDUPEORHISTORY_KEY = "DEDUPE_OR_HISTORY";
	
	/**
	 * Prefix for keys that hold transaction results.
	 */
	String SYNC_PREFIX_TRANSACTION_RESULT = "results_";

	/**
	 * XML declaration placed before the request elements.
	 */
	String XML_SCHEMA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	String AUTHORIZATION_START_ELEMENT = "<authorization>";
	String AUTHORIZATION_END_ELEMENT = "</authorization>";

	String AUTHUSERNAME_START_ELEMENT = "<auth-username>";
	String AUTHUSERNAME_END_ELEMENT = "</auth-username>";

	/**
	 * The concatenation produces the same text as the literal "<auth-password>".
	 */
	String AUTHPASSWORD_START_ELEMENT = "<" + "auth-password>";
	String AUTHPASSWORD_END_ELEMENT = "</auth-password>";

	String AUTHTYPE_START_ELEMENT = "<auth-type>";
	String AUTHTYPE_END_ELEMENT = "</auth-type>";

	String CONTACT_SNAPSHOT_START_ELEMENT = "<contact-snapshot>";
	String CONTACT_SNAPSHOT_END_ELEMENT = "</contact-snapshot>";

	String CONTACT_ROLLBACK_START_ELEMENT = "<contact-rollback>";
	String CONTACT_ROLLBACK_END_ELEMENT = "</contact-rollback>";

	String SNAPSHOT_START_ELEMENT = "<snapshot-request>";
	String SNAPSHOT_END_ELEMENT = "</snapshot-request>";

	String SNAPSHOT_DAYS_START_ELEMENT = "<snapshot-days>";
	String SNAPSHOT_DAYS_END_ELEMENT = "</snapshot-days>";

	String ROLLBACK_DAYS_START_ELEMENT = "<rollback-days>";
	String ROLLBACK_DAYS_END_ELEMENT = "</rollback-days>";

	String ROLL_BACK_START_ELEMENT = "<rollback-request>";
	String ROLL_BACK_END_ELEMENT = "</rollback-request>";

	String FORMAT_START_ELEMENT = "<format>";
	String FORMAT_END_ELEMENT = "</format>";

	String DEDUPE_START_ELEMENT = "<contact-dedupe-request>";
	String DEDUPE_END_ELEMENT = "</contact-dedupe-request>";

	String CURRENT_TIMESTAMP_START_ELEMENT = "<current-timestamp-utc>";
	String CURRENT_TIMESTAMP_END_ELEMENT = "</current-timestamp-utc>";

	String LAST_ROLLBACK_DATE = "last-rollback-date";

	/**
	 * SESSION begins the query string with '?'. BOX adds a further parameter with '&', so SESSION
	 * must come first.
	 */
	String SESSION = "?f1sess=";

	String BOX = "&box=";

	/**
	 * These path suffixes pick the snapshot, dedupe or rollback endpoint.
	 */
	String SNAPSHOT = "/snapshot";

	String DEDUPE = "/dedupe";

	String ROLLBACK = "/rollback";

	/**
	 * Name of the HTTP response header that may carry a retry delay.
	 */
	String RETRY_AFTER = "Retry-After";

	String PackageName = "PACKAGE_NAME";

	String DEVICE_MODEL_START_ELEMENT = "<device_model>";
	String DEVICE_MODEL_END_ELEMENT = "</device_model>";
	String DEVICE_BASE_MODEL_START_ELEMENT = "<base_model>";
	String DEVICE_BASE_MODEL_END_ELEMENT = "</base_model>";
}
