/*
 * Binds MctSelection items to checkbox rows or to chevron summary rows, and routes clicks to an
 * OnItemListener. getView tags the checkbox of an item row, or the whole row of a summary, with
 * its MctSelection. onClick reads that tag back and either flips the item's checked flag or
 * reports a summary click. The adapter itself is the click listener for each row it binds.
 */
package com.minonia.mct.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;

/**
 * Manages the display of selectable items and summary rows for data selection
 */
public class ContentSelectionAdapter extends ArrayAdapter<MctSelection> implements View.OnClickListener
{
    private LayoutInflater inflater;
    private OnItemListener listener;

    /**
     * Called after a summary row is tapped, or after an item's checked state has been flipped.
     */
    public interface OnItemListener
    {
        void onSummaryClicked();
        void onItemToggled();
    }


    @Override
    public void onClick(View v)
    {
        MctSelection selection = (MctSelection) v.getTag();

        // For items the clicked view is the checkbox, so the model is flipped first and the
        // checkbox is then set from the model to keep both in step.
        if (!selection.isSummary())
        {
            selection.setChecked(!selection.isChecked());
            ((CheckBox) v).setChecked(selection.isChecked());

            listener.onItemToggled();
        }

        else
        {
            listener.onSummaryClicked();
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        MctSelection item;
        ViewHolder viewHolder;

        // Summary rows carry their item as tag, so only reuse views that hold a ViewHolder
        if (null == view || !(view.getTag() instanceof ViewHolder))
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.content_selection_row, null);
            viewHolder.setIcon((ImageView) view.findViewById(R.id.selection_icon));
            viewHolder.setChevron((ImageView) view.findViewById(R.id.selection_chevron));
            viewHolder.setTitle((TextView) view.findViewById(R.id.selection_title));
            viewHolder.setSubtitle((TextView) view.findViewById(R.id.selection_subtitle));
            viewHolder.setCheckBox((CheckBox) view.findViewById(R.id.selection_checkbox));
            view.setTag(viewHolder);
        }

        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        item = getItem(position);

        if (item.isSummary())
        {
            // Replacing the ViewHolder tag with the item lets onClick find it, and also keeps this
            // view out of reuse by the check above.
            view.setOnClickListener(this);
            view.setTag(item);
        }

        else
        {
            // Item rows take clicks only through their checkbox, which carries the item as its
            // tag.
            view.setOnClickListener(null);
            viewHolder.getCheckBox().setChecked(item.isChecked());
            viewHolder.getCheckBox().setOnClickListener(this);
            viewHolder.getCheckBox().setTag(item);
        }

        viewHolder.getIcon().setImageResource(item.getIconRes());
        // The title comes from MctSelection.toString, which puts the type before the title.
        viewHolder.getTitle().setText(item.toString());

        // The subtitle's visibility is not changed here, so whether a description shows depends on
        // the inflated layout.
        if (viewHolder.getSubtitle().getVisibility() == View.VISIBLE)
        {
            viewHolder.getSubtitle().setText(item.getDescription());
        }

        // Summary rows show a chevron and no checkbox, and item rows the reverse.
        viewHolder.getChevron().setVisibility(item.isSummary() ? View.VISIBLE : View.GONE);
        viewHolder.getCheckBox().setVisibility(item.isSummary() ? View.GONE : View.VISIBLE);

        return view;
    }


    protected ContentSelectionAdapter()
    {
        super(null, 0);
    }
}
