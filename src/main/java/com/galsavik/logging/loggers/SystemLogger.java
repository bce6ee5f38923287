/*
 * Prints each entry that passes the level gate as a detailed line, sending warn, error and assert
 * levels to standard error and lower levels to standard output, flushing after each line.
 */
package com.galsavik.logging.loggers;

import com.galsavik.logging.NotLoggableException;
import com.galsavik.logging.StandardLogEntry;

public class SystemLogger extends Logger {
	
	@Override
	public final void write(StandardLogEntry entry) throws NotLoggableException {
		super.write(entry);
		String message = formatDetailed(entry);
		switch(entry.getLevel()) {
		case 5:
		case 4:
		case 3:
			System.err.println(message);
			System.err.flush();
			break;
		case 0:
		case 1:
		case 2:
			System.out.println(message);
			System.out.flush();
			break;
		}
	}

	@Override
	public String toString() {
		return "SystemLogger [getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

}
