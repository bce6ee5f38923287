/*
 * Empty final class with no fields, methods or declared constructors.
 */
package com.amazon.mct;

public final class Manifest$permission {
}
