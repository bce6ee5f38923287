package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether a "play now" request is on its way; one at a time, and reset when a new one starts.
 */
@Singleton
public class AddCollectionToPlayNowState {

    private boolean running = false;

    @Inject
    public AddCollectionToPlayNowState() {
    }

    public synchronized void reset() {
        running = false;
    }

    synchronized boolean start() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
