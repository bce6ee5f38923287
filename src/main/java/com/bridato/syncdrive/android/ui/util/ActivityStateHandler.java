package com.bridato.syncdrive.android.ui.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the extras that each screen (by its action tag) was last shown with, so that it can be
 * shown again as it was; a logout wipe resets it.
 */
@Singleton
public class ActivityStateHandler {

    private final Map<String, Bundle> states = new HashMap<String, Bundle>();

    @Inject
    public ActivityStateHandler() {
    }

    public synchronized void saveState(String actionTag, Bundle extras) {
        states.put(actionTag, extras == null ? new Bundle() : new Bundle(extras));
    }

    public synchronized Bundle getState(String actionTag) {
        return states.get(actionTag);
    }

    public synchronized void reset() {
        states.clear();
    }
}
