/*
 * Implements Log by formatting printf-style messages and passing them to the matching
 * android.util.Log level, with the calling thread's id in brackets put in front of each message.
 * One enabled flag controls every method. It is false until setEnabled(true) is called, and while
 * it is false nothing is formatted and each method returns 0 instead of the platform call's
 * result.
 */
package com.minonia.util;

public class LogImpl implements Log {
	private boolean enabled;

	@Override
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final boolean getEnabled() {
		return enabled;
	}

	@Override
	public final int debug(String tag, String format, Object... args) {
		String msg;
		// Formatting runs only when logging is enabled, so disabled calls do no String.format work
		// at all.
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}

		// msg is null when logging is disabled and also when format itself was null, so a null
		// format logs nothing and returns 0.
		if (enabled && msg != null) {
			return android.util.Log.d(tag, threadPrefix().concat(msg));
		} else {
			return 0;
		}
	}

	@Override
	public final int error(String tag, String format, Throwable tr, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.e(tag, threadPrefix().concat(msg), tr);
		} else {
			return 0;
		}
	}

	@Override
	public final int logError(String tag, String format, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.e(tag, threadPrefix().concat(msg));
		} else {
			return 0;
		}
	}

	@Override
	public final int verbose(String tag, String format, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.v(tag, threadPrefix().concat(msg));
		} else {
			return 0;
		}
	}

	@Override
	public final int info(String tag, String format, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.i(tag, threadPrefix().concat(msg));
		} else {
			return 0;
		}
	}

	@Override
	public final int warn(String tag, String format, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.w(tag, threadPrefix().concat(msg));
		} else {
			return 0;
		}
	}

	/**
	 * There is no format string here, so the message is only the thread prefix and the throwable
	 * carries the detail.
	 */
	@Override
	public final int warnThrowable(String tag, Throwable tr) {
		if (enabled) {
			return android.util.Log.w(tag, threadPrefix(), tr);
		} else {
			return 0;
		}
	}
	@Override
	public final int warnWithThrowable(String tag, String format, Throwable tr, Object... args) {
		String msg;
		if (enabled) {
			msg = format(format, args);
		} else {
			msg = null;
		}
		if (enabled && msg != null) {
			return android.util.Log.w(tag, threadPrefix().concat(msg), tr);
		} else {
			return 0;
		}
	}
	
	/**
	 * String.format is called only when there are arguments, so a message with a literal percent
	 * sign and no arguments is logged as is instead of throwing.
	 */
	private static String format(String format, Object... args) {
		if (args.length > 0 && format != null) {
			return String.format(format, args);
		} else {
			return format;
		}
	}

	/**
	 * For example, on thread id 12 this yields [12] followed by a tab and a space, which is put
	 * before the message.
	 */
	private static String threadPrefix() {
		return String.format("[%d]\t ", Thread.currentThread().getId());
	}

}
