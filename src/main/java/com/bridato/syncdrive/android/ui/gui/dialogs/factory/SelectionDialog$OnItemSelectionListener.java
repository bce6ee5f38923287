package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

/** Told the value of the item picked in a SelectionDialog, or that the dialog closed without a pick. */
public interface SelectionDialog$OnItemSelectionListener {
    void onItemSelected(int value);

    void onNothingSelected();
}
