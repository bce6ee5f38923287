package com.galsavik.logging;

/**
 * Visitor that loggers implement to use the StandardLogEntry#accept()
 * method. This mechanism allows configuring different loggers
 * without changing the log entry classes.
 */
public interface LoggerVisitor {


	/**
	 * Builds the message text handed to the level methods; Logger.format has this signature, so
	 * Logger subclasses already provide it.
	 */
	public String format(StandardLogEntry e);

	/**
	 * The level methods match entry levels 0 to 5, from verbose to wtf.
	 */
	public void verbose(String tag, String message);

	public void verbose(String tag, String message, Throwable t);

	public void debug(String tag, String message);

	public void debug(String tag, String message, Throwable t);

	public void info(String tag, String message);

	public void info(String tag, String message, Throwable t);

	public void warn(String tag, String message);

	public void warn(String tag, String message, Throwable t);

	public void error(String tag, String message);

	public void error(String tag, String message, Throwable t);

	public void wtf(String tag, String message);

	public void wtf(String tag, String message, Throwable t);

}
