package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The adapter of an action-bar spinner: one row can carry a count after its title, such as
 * "Albums (12)".
 */
public abstract class SpinnerArrayAdapter extends ArrayAdapter<Object> {

    /** The count to show, or -1 for none. */
    protected int counter = -1;
    /** The row that shows the count. */
    protected int counterPosition = 0;

    protected SpinnerArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public final void setCounter(int counter, int position) {
        this.counter = counter;
        this.counterPosition = position;
        notifyDataSetChanged();
    }

    /** "title (count)". */
    protected final String appendCounter(String title, int count) {
        return title + " (" + count + ")";
    }
}
