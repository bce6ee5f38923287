package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;

/**
 * Told when the app passes between full, blocked and offline mode, and whether the client
 * configuration was loaded.
 */
public interface OnAppModeChangedListener {

    void onAppModeChanged(AuthResponseStage authResponseStage, boolean isClientConfigLoadSuccessful);
}
