/*
 * Base class for log outputs: write applies a minimum-level gate that subclasses call first, and
 * format or formatDetailed turns an entry into one line of text. Both formats begin with the
 * entry's timestamp rendered through this logger's own date pattern. Only the detailed format adds
 * the level marker and the tag.
 */
package com.galsavik.logging.loggers;

import android.annotation.SuppressLint;

import com.galsavik.logging.NotLoggableException;
import com.galsavik.logging.StandardLogEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Logger {
	private int minLevel;
	
	@SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ZZZZ");

	/**
	 * Checks the entry against this logger's minimum level.
	 * 
	 * @param entry
	 *            the entry to write
	 * @throws NotLoggableException
	 *             if the entry's level is below the minimum level
	 */
	public void write(StandardLogEntry entry) throws NotLoggableException {
		// Throwing instead of returning stops the subclass's write before it outputs anything;
		// with minLevel 3, a debug entry (1) is rejected and a warn entry (3) passes.
		if (entry.getLevel() < this.minLevel) {
			throw new NotLoggableException();
		}
	}

	private String formatTime(long timestamp){
	    
		return dateFormat.format(new Date(timestamp));
	}
	
	/**
	 * Format LogEntry disregarding its level
	 */
	public final String format(StandardLogEntry entry) {
		// Produces time, a space, the method name, "> " and the message, for example "<time>
		// onCreate> started".
		StringBuffer buff = new StringBuffer();
		buff.append(formatTime(entry.getTime2())).append(" ");
		buff.append(entry.getMethodName()).append("> ");
		buff.append(entry.getMessage());
		return buff.toString();
	}

	/**
	 * Format LogEntry taking into account its level
	 */
	public final String formatDetailed(StandardLogEntry entry) {
		StringBuffer buff = new StringBuffer();
		buff.append(formatTime(entry.getTime2())).append(" ");
		// A level outside 0 to 5 leaves levelTag null, and StringBuffer then appends the text
		// null.
		String levelTag = null;
		switch (entry.getLevel()) {
		case 0:
			levelTag = "-v-";
			break;

		case 1:
			levelTag = "-d-";
			break;

		case 2:
			levelTag = "-i-";
			break;

		case 3:
			levelTag = "-W-";
			break;

		case 4:
			levelTag = "-E-";
			break;

		case 5:
			levelTag = "-S-";
			break;
		}
		buff.append(levelTag).append(" ");
		buff.append(entry.getTag()).append(".");
		buff.append(entry.getMethodName()).append("> ");
		buff.append(entry.getMessage());
		return buff.toString();
	}

	@Override
	public String toString() {
		return "Logger [getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

}
