/*
 * Applies only the inherited minimum-level check to each entry and writes nothing else.
 */
package com.galsavik.logging.loggers;

import com.galsavik.logging.NotLoggableException;
import com.galsavik.logging.StandardLogEntry;

public class FileLogger extends Logger {

	@Override
	public final void write(StandardLogEntry entry) throws NotLoggableException {
		super.write(entry);
	}

}
