package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The contacts of one account of the cloud contacts provider (its contacts URI), by display name.
 * When recipients are picked the rows can be checked.
 */
public class ContactsListAdapter extends CursorAdapter {

    private final String accountName;
    private final int adapterType;
    private final Handler handler;
    private final boolean selectRecipient;

    public ContactsListAdapter(String accountName, Activity activity, Uri accountUri, int adapterType, Handler handler,
            boolean selectRecipient, boolean autoRequery) {
        super(activity, query(activity, accountUri), autoRequery);
        this.accountName = accountName;
        this.adapterType = adapterType;
        this.handler = handler;
        this.selectRecipient = selectRecipient;
    }

    private static Cursor query(Activity activity, Uri accountUri) {
        try {
            return activity.getContentResolver().query(accountUri, null, null, null, "display_name");
        } catch (RuntimeException e) {
            // The provider does not serve this account: an empty list.
            return null;
        }
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(selectRecipient ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int column = cursor.getColumnIndex("display_name");
        ((TextView) view.findViewById(android.R.id.text1)).setText(column >= 0 ? cursor.getString(column) : "");
    }
}
