/*
 * Declares an empty public class with no members.
 */
package com.minonia.mct.sdk;

public class Utilities {
}
