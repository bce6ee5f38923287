package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Callback of a side-menu entry: asked, with the entry's id, whether it shows, whether it can be
 * tapped, whether it is the current screen, and which count it carries (-1 for none).
 */
public interface FloatingMenuAdapter$FloatingMenuItemInterface {

    boolean isItemEnabled(int menuId);

    boolean isSelectedItem(int menuId);

    boolean isItemVisible(int menuId);

    int getShareCount(int menuId);
}
