package com.bridato.syncdrive.android.model.gui.nativeintegration;

public interface OfflineModeManager$OnAppNetworkChangedListener {
}
