package com.minonia.util;

/**
 * The app's logger; LogImpl forwards each call to android.util.Log while enabled.
 */
public interface Log {

	void setEnabled(boolean enabled);

	boolean getEnabled();

	int debug(String tag, String format, Object... args);

	int error(String tag, String format, Throwable tr, Object... args);

	int logError(String tag, String format, Object... args);

	int verbose(String tag, String format, Object... args);

	int info(String tag, String format, Object... args);

	int warn(String tag, String format, Object... args);

	int warnThrowable(String tag, Throwable tr);

	int warnWithThrowable(String tag, String format, Throwable tr, Object... args);

	// Short names that callers use for the same levels.

	default int d(String tag, String format, Object... args) {
		return debug(tag, format, args);
	}

	default int log(String tag, String format, Object... args) {
		return debug(tag, format, args);
	}

	default int debugFormat(String tag, String format, Object... args) {
		return debug(tag, format, args);
	}

	default int v(String tag, String format, Object... args) {
		return verbose(tag, format, args);
	}

	default int i(String tag, String format, Object... args) {
		return info(tag, format, args);
	}

	default int w(String tag, String format, Object... args) {
		return warn(tag, format, args);
	}

	default int e(String tag, String format, Object... args) {
		return logError(tag, format, args);
	}

	default int error(String tag, String format, Object... args) {
		return logError(tag, format, args);
	}
}
