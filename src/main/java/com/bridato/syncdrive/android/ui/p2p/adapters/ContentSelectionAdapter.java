/*
 * Lists MctSelection items: summary rows act as clickable headers, and other rows carry a
 * checkbox. Each row stores its item as a view tag, so the shared onClick can find it, flip its
 * checked state and report to the listener. The totals and the selection scan all adapter items in
 * order and skip summary rows, while findItemByKey checks every row.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.MctSelection;

import java.util.ArrayList;

public class ContentSelectionAdapter extends ArrayAdapter<MctSelection> implements View.OnClickListener
{


    ContentSelectionAdapter$OnItemListener listener;

    /**
     * Read from the boolean resource L; when true, each row shows the item's description in fV.
     */
    final boolean showSizes;

    final LayoutInflater inflater;

    public ContentSelectionAdapter(Context context, ContentSelectionAdapter$OnItemListener listener,
            int itemResId)
    {
        super(context, 0);
        this.listener = listener;
        this.showSizes = context.getResources().getBoolean(R.bool.L);
        inflater = LayoutInflater.from(context);
    }

    private final View updateView(View view, int position)
    {
        MctSelection item = getItem(position);

        // A recycled view is reused; otherwise a new row is inflated without a parent.
        if( view == null)
        {
            view = inflater.inflate(R.layout.bM, null);
        }
        
        if( item.isSummary())
        {
            // Summary rows listen on the whole row, and the tag lets onClick find the item.
            view.setOnClickListener(this);
            view.setTag(item);
        }
        else
        {
            // Clears a row listener that a recycled summary row may still have.
            view.setOnClickListener(null);
            
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.cv);
            checkbox.setChecked(item.isChecked());
            
            // Listens on the checkbox rather than the row, so onClick receives the CheckBox
            // itself.
            checkbox.setOnClickListener(this);
            checkbox.setTag(item);
        }

        ((ImageView) view.findViewById(R.id.fx)).setImageResource(item.getIconRes());
        
        ((TextView) view.findViewById(R.id.lR)).setText(item.toString());
        
        if( showSizes)
        {
            TextView text = (TextView) view.findViewById(R.id.fV);
            text.setText(item.getDescription());
            text.setVisibility(View.VISIBLE);
        }

        // fO shows only on summary rows and the checkbox only on item rows.
        view.findViewById(R.id.fO).setVisibility(
                item.isSummary() ? View.VISIBLE : View.GONE);
        
        view.findViewById(R.id.cv).setVisibility(
                item.isSummary() ? View.GONE : View.VISIBLE);
        return view;
    }
    
    @Override
    public void onClick(View view)
    {
        MctSelection item = (MctSelection) view.getTag();
        
        // For item rows the clicked view is the checkbox, which makes the cast below valid; the
        // model flips first, the checkbox mirrors it, then the listener is told.
        if( !item.isSummary())
        {
            item.setChecked(!item.isChecked());
            CheckBox checkbox = (CheckBox) view;
            checkbox.setChecked(item.isChecked());
            listener.onItemToggled(item);
        }
        else
        {
            listener.onHeaderClicked();
        }
    }

    /**
     * Sums the sizes of checked item rows: checked sizes 100 and 250 plus an unchecked 400 give
     * 350.
     */
    public final long getTotalSize()
    {
        long totalSize = 0;

        for (int index = 0; index < getCount(); ++index)
        {
            MctSelection item = getItem(index);

            if (!item.isSummary())
            {
                totalSize += item.isChecked() ? item.getSize() : 0;
            }
        }
        
        return totalSize;
    }

    public final int getSelectedCount()
    {
        int selectedCount = 0;

        for (int index = 0; index < getCount(); ++index)
        {
            MctSelection item = getItem(index);
            if (!item.isSummary())
            {
                selectedCount += item.isChecked() ? 1 : 0;
            }
        }
        
        return selectedCount;
    }

    /**
     * Copies every non-summary row, in adapter order, into an array; an adapter holding only
     * summary rows gives an empty array.
     */
    public final MctSelection[] getSelectedItems()
    {
        ArrayList<MctSelection> selectedItems = new ArrayList<MctSelection>();
        for (int index = 0; index < getCount(); ++index)
        {
            MctSelection item = getItem(index);

            if (!item.isSummary())
            {
                selectedItems.add(item);
            }
        }
        
        MctSelection[] resultItems = new MctSelection[selectedItems.size()];
        selectedItems.toArray(resultItems);
        return resultItems;
    }

    /**
     * Returns the first row whose key equals key, summary rows included, or null when none does.
     */
    public final MctSelection findItemByKey(String key)
    {
        for (int index = 0; index < getCount(); ++index)
        {
            MctSelection item = getItem(index);
            if (item.getKey().equals(key))
            {
                return item;
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return updateView(convertView, position);
    }
}
