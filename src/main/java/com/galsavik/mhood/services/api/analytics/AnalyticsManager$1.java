/*
 * Implementation of the empty AnalyticsProviderInterface that keeps a reference to its
 * AnalyticsManager.
 */
package com.galsavik.mhood.services.api.analytics;

class AnalyticsManager$1 implements AnalyticsProviderInterface {

    AnalyticsManager$1(AnalyticsManager manager) {
        this.manager = manager;
    }

    final AnalyticsManager manager;
}
