package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * A host activity told how many items a data fragment now shows for a type of item.
 */
public interface FragmentDataSetObserver {

    void onDataSetChanged(String typeOfItem, int count);
}
