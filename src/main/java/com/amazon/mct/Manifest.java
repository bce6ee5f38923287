/*
 * Declares an empty final class; it has no members at all.
 */
package com.amazon.mct;

public final class Manifest {
}
