/*
 * ServiceInitListener calls this at most once per registration, to report that all services bound
 * or that one failed.
 */
package com.galsavik.mhood.services;

public interface JioServiceManager$JioServiceInitCallback {
    void onInitialized();

    void onInitFailed();
}
