/*
 * Declares an empty public class with no fields or methods.
 */
package com.torsavio.syncml.sdk.http;

public class HttpConnector {
}
