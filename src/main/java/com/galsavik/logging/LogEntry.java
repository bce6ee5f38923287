package com.galsavik.logging;

/**
 * Representation of a single log entry.
 */
public interface LogEntry {

}
