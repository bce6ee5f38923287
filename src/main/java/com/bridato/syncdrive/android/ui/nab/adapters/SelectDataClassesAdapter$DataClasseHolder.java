package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a data-class row, kept in the row's tag. */
public class SelectDataClassesAdapter$DataClasseHolder {
    public TextView txtTitle;
    public TextView txtSize;
    public CheckBox cbxSelected;
    public ImageView googleImag;
    public TextView txtContactSources;
}
