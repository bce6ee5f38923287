/*
 * A log entry that also carries a Throwable; it keeps the base fields and replaces accept so that
 * each level reaches the visitor overload that takes the throwable.
 */
package com.galsavik.logging;

public class ExceptionalLogEntry extends StandardLogEntry {
	/**
	 * Not checked for null; it is passed unchanged to the visitor.
	 */
	private Throwable throwable;

	public ExceptionalLogEntry(String tag, String methodName, String message,
			int level, Throwable throwable) {
		super(tag, methodName, message, level);
		this.throwable = throwable;
	}

	@Override
	public final void accept(LoggerVisitor visitor) {
		String tag = this.getTag();
		// Same routing as the base accept, so a level outside 0 to 5 reaches no visitor method.
		String message = visitor.format(this);
		switch (this.getLevel()) {
		case 0:
			visitor.verbose(tag, message, throwable);
			break;

		case 1:
			visitor.debug(tag, message, throwable);
			break;

		case 2:
			visitor.info(tag, message, throwable);
			break;

		case 3:
			visitor.warn(tag, message, throwable);
			break;

		case 4:
			visitor.error(tag, message, throwable);
			break;

		case 5:
			visitor.wtf(tag, message, throwable);
			break;
		}
	}
}
