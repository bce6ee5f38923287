package com.torsavio.android.wsg;

/**
 * Marker of the classes that name the WSG request parameters; their names are written inline.
 */
public interface Params {
}
