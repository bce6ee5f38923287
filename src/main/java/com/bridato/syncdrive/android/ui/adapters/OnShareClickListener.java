package com.bridato.syncdrive.android.ui.adapters;

/**
 * Told when a share's card is tapped.
 */
public interface OnShareClickListener<T> {

    void onShareClick(T share);
}
