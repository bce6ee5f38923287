package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.TextView;

/** The views of a settings row, kept in the row's tag. */
class SettingsAdapter$SettingsRowHolder {
    TextView txtTitle;
    TextView txtSubTitle;
}
