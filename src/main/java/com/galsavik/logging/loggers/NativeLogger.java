/*
 * Sends entries to Android's Logcat through the visitor pattern. write first applies the inherited
 * level gate, then lets the entry pick the callback for its level. Each callback forwards the tag
 * and message to the matching android.util.Log method, and passes the throwable when the entry
 * carries one.
 */
package com.galsavik.logging.loggers;

import android.util.Log;

import com.galsavik.logging.LoggerVisitor;
import com.galsavik.logging.NotLoggableException;
import com.galsavik.logging.StandardLogEntry;

public class NativeLogger extends Logger implements LoggerVisitor {

	@Override
	public final void write(StandardLogEntry entry) throws NotLoggableException {
		super.write(entry);
		// accept calls the inherited format for the message, which satisfies LoggerVisitor.format,
		// so the line has the time and method name but no level marker; Logcat records the
		// priority itself.
		entry.accept(this);
	}

	@Override
	public final void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	@Override
	public final void verbose(String tag, String message, Throwable t) {
		Log.v(tag, message, t);
	}

	@Override
	public final void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public final void debug(String tag, String message, Throwable t) {
		Log.d(tag, message, t);
	}

	@Override
	public final void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public final void info(String tag, String message, Throwable t) {
		Log.i(tag, message, t);
	}

	@Override
	public final void warn(String tag, String message) {
		Log.w(tag, message);
	}

	@Override
	public final void warn(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}

	@Override
	public final void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public final void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}

	@Override
	public final void wtf(String tag, String message) {
		Log.wtf(tag, message);

	}

	@Override
	public final void wtf(String tag, String message, Throwable t) {
		Log.wtf(tag, message, t);
	}

	@Override
	public String toString() {
		return "NativeLogger [getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}
}
