package com.bridato.syncdrive.android.ui.gui.widget;

/** Told when a snapshot card is tapped, with the card's adapter type. */
public interface SnapshotView$OnSnapshotViewClickListener {
    void onSnapshotViewClick(SnapshotView snapshotView, String adapterType);
}
