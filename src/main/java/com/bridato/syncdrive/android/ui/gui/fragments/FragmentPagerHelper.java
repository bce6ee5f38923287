package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Tells a fragment inside a view pager whether it is the page on screen.
 */
public interface FragmentPagerHelper {

    boolean isCurrentPage(int position);
}
