package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

/**
 * The cloud groups (cursor columns: 0 contact key, 1 group guid, 2 title). In multi-selection
 * mode each row can be checked; the checked positions are kept here.
 */
public class CloudGroupsCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    /** The groups fragment, told about selections and loading. */
    public interface CloudGroupsFragmentInterfaceListener {
        void onItemSelected(int position);

        void onShowLoading();

        void onHideLoading();

        void restartLoader();
    }

    private final CloudGroupsFragmentInterfaceListener listener;
    private SparseBooleanArray selectedIds = new SparseBooleanArray();
    private boolean multiSelection;

    public CloudGroupsCursorAdapter(Context context, Cursor cursor, CloudGroupsFragmentInterfaceListener listener) {
        super(context, cursor, 0);
        this.listener = listener;
    }

    public void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
        if (!multiSelection) {
            removeSelection();
        }
    }

    public boolean getMultiSelection() {
        return multiSelection;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
    }

    /** A long click starts the multi-selection mode. */
    public void itemLongClick() {
        multiSelection = true;
        notifyDataSetChanged();
    }

    public boolean checkStatus(int position) {
        return selectedIds.get(position);
    }

    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        text.setText(cursor.getString(2));
        boolean checked = multiSelection && selectedIds.get(cursor.getPosition());
        text.setCheckMarkDrawable(multiSelection ? (checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background) : 0);
        text.setChecked(checked);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
