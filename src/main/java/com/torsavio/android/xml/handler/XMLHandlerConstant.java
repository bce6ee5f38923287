package com.torsavio.android.xml.handler;

/**
 * Marker of the WSG response parsers; their names are written inline.
 */
public interface XMLHandlerConstant {
}
