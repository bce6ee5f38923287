package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

/** Told the position of the item picked in a SelectionDialog, or that the dialog closed without a pick. */
public interface SelectionDialog$OnItemSelectionListener {
    void onItemSelected(int position);

    void onNothingSelected();
}
