package com.bridato.syncdrive.android.ui.nab.util;

/** A row of a sectioned list: its title, sorted by, and the text under it. */
public interface ListItemInterface {

    String getName();

    String getDetails();
}
