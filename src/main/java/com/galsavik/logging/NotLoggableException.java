package com.galsavik.logging;

/**
 * Thrown by a logger for an entry below its minimum level.
 */
public class NotLoggableException extends Exception {

	private static final long serialVersionUID = 1L;
}
