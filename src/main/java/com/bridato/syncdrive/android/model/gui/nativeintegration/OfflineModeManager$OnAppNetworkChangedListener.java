package com.bridato.syncdrive.android.model.gui.nativeintegration;

/**
 * Told when the app enters or leaves offline mode.
 */
public interface OfflineModeManager$OnAppNetworkChangedListener {

    void OnAppNetworkChanged(boolean isAppInOfflineMode);
}
