package com.torsavio.android.wsg;

/**
 * Marker of the classes that use the request parameter names; the names are written inline.
 */
public interface Params {
}
