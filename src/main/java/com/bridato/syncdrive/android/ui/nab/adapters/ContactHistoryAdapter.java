package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import java.util.List;

/**
 * The days of the contact history: each day's label with its number of changes. The day that an
 * undo can return to (numberDaysForUndo, the day position) shows in bold.
 */
public class ContactHistoryAdapter extends TwoLineAdapter {

    private final Activity activity;
    private final List<?> noOfDays;
    private final List<?> noOfContacts;
    private final String numberDaysForUndo;
    private final List<?> dayPosition;
    private final NabSyncServiceHandler syncServiceHandler;
    private final DialogFactory dialogFactory;

    public ContactHistoryAdapter(Activity activity, List<?> noOfDays, List<?> noOfContacts, String numberDaysForUndo,
            List<?> dayPosition, NabSyncServiceHandler syncServiceHandler, DialogFactory dialogFactory) {
        this.activity = activity;
        this.noOfDays = noOfDays;
        this.noOfContacts = noOfContacts;
        this.numberDaysForUndo = numberDaysForUndo;
        this.dayPosition = dayPosition;
        this.syncServiceHandler = syncServiceHandler;
        this.dialogFactory = dialogFactory;
    }

    @Override
    public int getCount() {
        return noOfDays == null ? 0 : noOfDays.size();
    }

    @Override
    public Object getItem(int position) {
        return noOfDays.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(activity, convertView, parent, String.valueOf(noOfDays.get(position)),
                noOfContacts != null && position < noOfContacts.size() ? String.valueOf(noOfContacts.get(position)) : "");
        boolean undoDay = numberDaysForUndo != null && dayPosition != null && position < dayPosition.size()
                && numberDaysForUndo.equals(String.valueOf(dayPosition.get(position)));
        ((TextView) row.findViewById(android.R.id.text1)).setTypeface(null, undoDay ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
