package com.bridato.syncdrive.android.ui.nab.util;

/** A contact of a history day with the changes made to it. */
public class DetailedHistoryItemObject implements ListItemInterface {

    private final String name;
    private final String details;

    public DetailedHistoryItemObject(String name, String details) {
        this.name = name;
        this.details = details;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDetails() {
        return details;
    }
}
