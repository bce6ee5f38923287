/*
 * Immutable record of one log call: tag, calling method name, message, level and creation time in
 * epoch milliseconds. accept lets a LoggerVisitor format the entry, then calls the visitor method
 * for the level without a throwable.
 */
package com.galsavik.logging;

import java.util.Date;

public class StandardLogEntry implements LogEntry {
	// 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 assert
	private int level;
	private long time;
	private String tag;
	private String methodName;
	private String message;

	public StandardLogEntry(String tag, String methodName, String message,
			int level) {
		// The timestamp is taken when the entry is built, before any logger sees it.
		time = new Date().getTime();
		this.level = level;
		this.tag = tag;
		this.methodName = methodName;
		this.message = message;
	}

	public final int getLevel() {
		return level;
	}

	public final long getTime2() {
		return time;
	}

	public final String getTag() {
		return tag;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final String getMessage() {
		return message;
	}

	public void accept(LoggerVisitor visitor) {
		// Formatting happens before the switch, so a level outside 0 to 5 is still formatted but
		// reaches no visitor method.
		String _message = visitor.format(this);
		switch (this.level) {
		case 0:
			visitor.verbose(tag, _message);
			break;

		case 1:
			visitor.debug(tag, _message);
			break;

		case 2:
			visitor.info(tag, _message);
			break;

		case 3:
			visitor.warn(tag, _message);
			break;

		case 4:
			visitor.error(tag, _message);
			break;

		case 5:
			visitor.wtf(tag, _message);
			break;
		}
	}

}
