/*
 * Static front end that routes log calls to a set of loggers through one lazily created instance.
 * Each public method checks the enabled flag, then the caller class's package against the filters,
 * and only then records the simple class name as tag, the calling method's name and a fixed level
 * (debug 1, info 2, warn 3, error 4). The private log overloads wrap these values in a plain entry
 * or a throwable-carrying entry.
 */
package com.galsavik.logging;

import com.galsavik.logging.loggers.Logger;

public final class Log {

	private static Log instance;

	private boolean enabled;
	private Logger[] loggers;
	private String[] packageFilters;
	private boolean started = false;

	private Log() {

	}

	/**
	 * Creates the single instance on first use; every static method reads enabled, packageFilters
	 * and loggers from it.
	 */
	private static Log getInstance() {
		if (instance == null) {
			instance = new Log();
		}
		return instance;
	}

	/**
	 * Frame 0 is this method and frame 1 is the public Log method that called it, so frame 2 is
	 * the application method that logged. If the stack trace is too short or unavailable, the
	 * exception is swallowed and the name stays empty.
	 */
	private static String getCallerMethodName() {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		String methodName = "";
		try {
			methodName = elements[2].getMethodName();
		} catch (Exception e) {

		}
		return methodName;
	}

	/**
	 * Empty filters allow every package; otherwise the package name must contain some filter, e.g.
	 * "com.galsavik" matches "com.galsavik.mhood.app".
	 */
	private boolean isPackageEnabled(String packageName) {
		boolean ret = true;
		String[] packages = this.packageFilters;
		int length = packages.length;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (packageName.contains(packages[i])) {
					ret = true;
					break;
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	public static void debug(Class<?> cls, String message) {
		Log log = getInstance();
		if (log.enabled) {
			// Filtering uses the full package name while the tag is only the simple name, so a
			// class in com.galsavik.mhood.app logs with the tag JioActivity.
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						1);
			}
		}
	}

	public static void info(Class<?> cls, String message) {
		Log log = getInstance();
		if (log.enabled) {
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						2);
			}
		}
	}

	public static void warn(Class<?> cls, String message) {
		Log log = getInstance();
		if (log.enabled) {
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						3);
			}
		}
	}

	public static void warn(Class<?> cls, String message, Throwable throwable) {
		Log log = getInstance();
		if (log.enabled) {
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						3, throwable);
			}
		}
	}

	public static void error(Class<?> cls, String message) {
		Log log = getInstance();
		if (log.enabled) {
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						4);
			}
		}
	}

	public static void error(Class<?> cls, String message, Throwable throwable) {
		Log log = getInstance();
		if (log.enabled) {
			String packageName = cls.getPackage().getName();
			if (log.isPackageEnabled(packageName)) {
				log.log(cls.getSimpleName(), getCallerMethodName(), message,
						4, throwable);
			}
		}
	}

	private void log(String tag, String methodName, String message, int level) {
		StandardLogEntry entry = new StandardLogEntry(tag, methodName, message,
				level);
		dispatch(entry);
	}

	private void log(String tag, String methodName, String message, int level,
			Throwable throwable) {
		StandardLogEntry entry = new ExceptionalLogEntry(tag, methodName,
				message, level, throwable);
		dispatch(entry);
	}

	/**
	 * The same entry object goes to every logger in array order. A logger that rejects it with
	 * NotLoggableException is skipped so the rest still receive it, while any other exception ends
	 * the loop.
	 */
	private void dispatch(StandardLogEntry entry) {
		for (int i = 0, length = this.loggers.length; i < length; i++) {
			try {
				this.loggers[i].write(entry);
			} catch (NotLoggableException e) {
				/* log is not loggable on this logger */
			}
		}
	}
}
