package com.minonia.p2p.common;

/**
 * Logging hooks of the p2p SDK. Implementations use one of two naming pairs for exceptions,
 * logException/logExceptionWithMessage or error/error; each pair defaults to the other, so an
 * implementation overrides one of them.
 */
public interface ILogging {
    void debug(String message);

    void info(String message);

    void warn(String message);

    default void logException(Exception exception) {
        error(exception);
    }

    default void logExceptionWithMessage(String message, Exception exception) {
        error(message, exception);
    }

    default void error(Exception exception) {
        logException(exception);
    }

    default void error(String message, Exception exception) {
        logExceptionWithMessage(message, exception);
    }
}
