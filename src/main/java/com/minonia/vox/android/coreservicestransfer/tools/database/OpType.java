package com.minonia.vox.android.coreservicestransfer.tools.database;

/**
 * Operation type enum
 */
enum OpType {
	/**
	 * Decides whether a set's opening operation gets a temporary id (insert) or its URI segment as
	 * id.
	 */
	TYPE_INSERT,
	TYPE_UPDATE,
	TYPE_DELETE
}
