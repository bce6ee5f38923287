/*
 * Shared listener that turns each service's connect and failure events into one init callback. It
 * reports success only once every registered service is bound, and reports failure on the first
 * failure. Both paths clear the callback after calling it, so it fires at most once per
 * registration.
 */
package com.galsavik.mhood.services;

final class ServiceInitListener implements JioService$ConnectionListener {
    ServiceInitListener() {
    }

    public final synchronized void onConnected() {
        JioServiceManager$JioServiceInitCallback callback = null;
        // Earlier connections fall through here; only a connect that leaves every service bound
        // triggers onInitialized.
        if(JioServiceManager.allServicesBound()) {
            if(JioServiceManager.initCallback != null) {
                callback = JioServiceManager.initCallback.get();
            }

            if(callback != null) {
                callback.onInitialized();
                JioServiceManager.setInitCallback((JioServiceManager$JioServiceInitCallback)null);
            }
        }

    }

    public final synchronized void onConnectionFailed() {
        JioServiceManager$JioServiceInitCallback callback = null;
        if(JioServiceManager.initCallback != null) {
            callback = JioServiceManager.initCallback.get();
        }

        if(callback != null) {
            callback.onInitFailed();
            JioServiceManager.setInitCallback((JioServiceManager$JioServiceInitCallback)null);
        }

    }
}
