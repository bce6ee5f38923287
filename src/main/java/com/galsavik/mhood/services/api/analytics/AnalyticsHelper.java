/*
 * Non-instantiable holder with no members; the private constructor blocks creating instances.
 */
package com.galsavik.mhood.services.api.analytics;

public class AnalyticsHelper {
	
	private AnalyticsHelper() {}
}
