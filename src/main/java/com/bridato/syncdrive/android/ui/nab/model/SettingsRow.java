package com.bridato.syncdrive.android.ui.nab.model;

/** One row of the contacts backup settings list: its id picks the setting, title is shown. */
public class SettingsRow {
    public int _id;
    public String title;
    public boolean selected;

    public SettingsRow(int id, String title) {
        this._id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
