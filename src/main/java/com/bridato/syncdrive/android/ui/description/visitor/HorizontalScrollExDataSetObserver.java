package com.bridato.syncdrive.android.ui.description.visitor;

/**
 * Told by a paging slide view about its pages: the first layout, its end, and each page that
 * comes into view.
 */
public abstract class HorizontalScrollExDataSetObserver {

    /** The view shows its first page of servicesCount; true when the observer moved it itself. */
    public abstract boolean onInitialPage(int servicesCount);

    public abstract void onLayoutCompleted();

    public abstract void onPageSelected(int position, int count);
}
