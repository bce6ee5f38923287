/*
 * The dialog's selection lives in selectedIndex: the builder's listeners update it or record which
 * button was pressed, and onDialogClosed writes the chosen entry value only after the positive
 * button.
 */
package com.galsavik.mhood.services.api.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Custom extension of ListPreference that keeps track of the selected entry
 * and applies it when the dialog is closed with the positive button.
 * 
 */
public class JioListPreference extends ListPreference {

    int selectedIndex;
    JioListPreference$OnItemClickListener itemClickListener;

    public JioListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // findIndexOfValue gives -1 when the stored value is not among the entry values, so no
        // item starts checked.
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(getEntries(), selectedIndex, new SingleChoiceClickListener(this));

		builder.setPositiveButton(getPositiveButtonText(), new PositiveClickListener(this));
		builder.setNegativeButton(getNegativeButtonText(), new NegativeClickListener(this));
	}

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Passing false stops the base class from storing its own value; this method does the
        // storing instead.
        super.onDialogClosed(false);

        if (positiveResult && selectedIndex >= 0 && getEntries() != null) {
            // For example, tapping the third item sets selectedIndex to 2, and OK then stores
            // getEntryValues()[2] if the change listener accepts it.
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
