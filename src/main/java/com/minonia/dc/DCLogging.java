package com.minonia.dc;

import com.minonia.p2p.common.ILogging;
import com.minonia.util.Log;

/**
 * Internal extension of ILogging to allow for Data Collection specific logging. 
 */

public class DCLogging implements ILogging {

	/** The tag to be used when logging. **/
	static final String tag = DCLogging.class.getSimpleName();
	
	/** Log requiring all logging to occur pass through it. **/
	private Log log;
	
	/**
	 * Constructor for Data Collection log.
	 * @param log the log to use for logging.
	 */
	public DCLogging(Log log) {
		// All output goes through the given Log under the DCLogging tag, not the caller's tag.
		this.log = log;
	}
	

	@Override
	public final void debug(String string) {
		this.log.debug(tag, string);
	}
	
	@Override
	public final void info(String string) {
		this.log.info(tag, string);
	}

	@Override
	public final void warn(String string) {
		this.log.warn(tag, string);
	}

	@Override
	public final void logException(Exception exception) {
		// Logged at error level with an empty message and no format arguments.
		this.log.error(tag, "", exception, new Object[0]);
	}
	
	@Override
	public final void logExceptionWithMessage(String message, Exception exception) {
		// Unlike logException, this logs at debug level.
		this.log.debug(tag, message, exception);
	}
	
}
