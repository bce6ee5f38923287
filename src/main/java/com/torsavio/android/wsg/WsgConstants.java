package com.torsavio.android.wsg;

/**
 * Marker of the WSG handlers; their constants are written inline.
 */
public interface WsgConstants {
}
