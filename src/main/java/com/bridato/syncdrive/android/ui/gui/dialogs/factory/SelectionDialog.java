package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minonia.util.Log;

/**
 * A single-choice list dialog. Each item carries a value (setItems); the item whose value is the
 * current one starts checked. A tap closes the dialog and tells the listeners: the
 * OnItemSelectedListener gets the item's position, the OnItemSelectionListener and the
 * DialogInterface.OnClickListener get the item's value. A dialog
 * closed without a pick tells the OnItemSelectionListener onNothingSelected.
 */
public class SelectionDialog extends Dialog implements AdapterView.OnItemClickListener,
        DialogInterface.OnCancelListener {

    /** Told the dialog and the position of the picked item. */
    public interface OnItemSelectedListener {
        void onItemSelected(SelectionDialog dialog, int position);
    }

    private static final String LOG_TAG = "SelectionDialog";
    private final Log log;
    private final ListView listView;
    private String[] items = new String[0];
    private int[] values = new int[0];
    private OnItemSelectedListener itemSelectedListener;
    private SelectionDialog$OnItemSelectionListener itemSelectionListener;
    private DialogInterface.OnClickListener selectionListener;

    public SelectionDialog(Context context, Log log) {
        super(context);
        this.log = log;
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setOnCancelListener(this);
    }

    public void setItems(int arrayRes, int[] itemValues, int currentValue) {
        setItems(getContext().getResources().getStringArray(arrayRes), itemValues, currentValue);
    }

    public void setItems(String[] itemTexts, int[] itemValues, int currentValue) {
        items = itemTexts;
        values = itemValues;
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, itemTexts));
        for (int i = 0; i < itemValues.length && i < itemTexts.length; i++) {
            if (itemValues[i] == currentValue) {
                listView.setItemChecked(i, true);
            }
        }
    }

    public String getItem(int position) {
        return items[position];
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnItemSelectionListener(SelectionDialog$OnItemSelectionListener listener) {
        itemSelectionListener = listener;
    }

    public void setOnSelectionListener(DialogInterface.OnClickListener listener) {
        selectionListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        log.d(LOG_TAG, "item %d picked", position);
        dismiss();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(this, position);
        }
        int value = position < values.length ? values[position] : position;
        if (itemSelectionListener != null) {
            itemSelectionListener.onItemSelected(value);
        }
        if (selectionListener != null) {
            selectionListener.onClick(this, value);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (itemSelectionListener != null) {
            itemSelectionListener.onNothingSelected();
        }
    }
}
