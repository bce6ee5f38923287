/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

class WSGGetProfileViewParser$1 {
}
