package com.bridato.syncdrive.android.ui.gui.widget;

/** Told when a snapshot card's type icon is tapped; the tap counts as a tap on the card. */
public interface SnapshotView$OnSnapshotViewTypeIconClickListener {
    void onSnapshotViewClick(SnapshotView snapshotView, String adapterType);
}
