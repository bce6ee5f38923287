package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/**
 * Told how a login that IntentActivityManager started ended.
 */
public interface IntentActivityAuthListener {

    void onAuthSucceed();

    void onAuthFailed(Constants.AuthResponseStage authResponseStage, boolean configLoaded);

    void onAuthReadOnly(boolean readOnly);
}
