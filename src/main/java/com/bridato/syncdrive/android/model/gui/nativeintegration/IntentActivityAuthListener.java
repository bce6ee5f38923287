package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/** Told the outcome of the login that the IntentActivityManager runs for a screen. */
public interface IntentActivityAuthListener {

    void closeApp();

    void onAuthFailed(Constants.AuthResponseStage authResponseStage, boolean configLoaded);

    void onAuthSucceed();

    void onAuthReadOnly(boolean configLoaded);
}
