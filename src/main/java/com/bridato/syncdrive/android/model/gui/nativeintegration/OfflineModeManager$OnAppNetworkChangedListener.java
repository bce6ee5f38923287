package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/** Told by the OfflineModeManager when the network fails, comes back, or the app goes online. */
public interface OfflineModeManager$OnAppNetworkChangedListener {

    void notifyNetworkError(Exception e);

    void notifyNetworkConnected(Constants.AuthResponseStage authResponseStage);

    void notifyAppOnline();
}
