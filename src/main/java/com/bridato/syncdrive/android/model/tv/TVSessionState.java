package com.bridato.syncdrive.android.model.tv;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Whether the app's TV session is connected; one state for the whole app. */
@Singleton
public class TVSessionState {

    private boolean connected;

    @Inject
    public TVSessionState() {
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
