/*
 * Callbacks a JioService makes when binding succeeds or when it gives up.
 */
package com.galsavik.mhood.services;

public interface JioService$ConnectionListener {
    void onConnected();

    void onConnectionFailed();
}
