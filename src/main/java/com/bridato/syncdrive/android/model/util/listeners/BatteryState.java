package com.bridato.syncdrive.android.model.util.listeners;

import javax.inject.Inject;

/**
 * Battery state.
 */
public class BatteryState {
    @Inject
    public BatteryState() {
    }
}
