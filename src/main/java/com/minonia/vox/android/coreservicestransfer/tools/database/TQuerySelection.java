package com.minonia.vox.android.coreservicestransfer.tools.database;

import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;

import java.util.ArrayList;

/**
 * QuerySelection with SQL Statement, and arguments
 */
public class TQuerySelection {
	// debug logging is turned off
	private static boolean debugLogging = CoreConfig.enabledByDefault ? false : false;
	/**
	 * {@link StringBuilder} of a Sql statement
	 */
	public StringBuilder sql;
	/**
	 * {@link String} list of arguments
	 */
	public ArrayList<String> args;

	/**
	 * Both start empty, so a fresh selection gives a zero-length args array.
	 */
	public TQuerySelection() {
		sql = new StringBuilder();
		args = new ArrayList<String>();
	}

	/**
	 * Appending a selection to the current selction
	 *
	 * @param oldSelection of {@link TQuerySelection}
	 */
	public final void append(final TQuerySelection oldSelection) {
		// A null selection is ignored. SQL is concatenated with no separator, so callers add their
		// own spacing and operators. Args keep append order to stay aligned with the SQL.
		if (oldSelection != null) {
			sql.append(oldSelection.sql);
			args.addAll(oldSelection.args);
		}
	}

	/**
	 * Transforming the {@link java.util.ArrayList} of arguments into a {@link java.lang.String} array
	 *
	 * @return {@link java.lang.String}[], or null when args was set to null (no arguments)
	 */
	public final String[] getArgsArray() {
		if (args == null) {
			return null;
		}
		final String[] resultArgs = new String[args.size()];
		args.toArray(resultArgs);
		return resultArgs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Logs an error on every call, including implicit calls from string concatenation.
		Log.e(CoreConfig.logTag, "TQuerySelection - Unexpected call to " + this.getClass().getSimpleName() + ".toString()");
		return super.toString();
	}
}
