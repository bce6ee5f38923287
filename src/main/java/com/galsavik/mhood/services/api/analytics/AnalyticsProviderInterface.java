/*
 * Marker interface with no methods, implemented by AnalyticsManager$1.
 */
package com.galsavik.mhood.services.api.analytics;

public interface AnalyticsProviderInterface {
}
