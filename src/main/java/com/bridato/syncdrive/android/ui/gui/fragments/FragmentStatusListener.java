package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Told by a list fragment when it enters or leaves its selection (action) mode.
 */
public interface FragmentStatusListener {

    void onActionModeChanged(boolean started);
}
