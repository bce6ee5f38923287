/*
 * Shows one row per category with the same callback-supplied category icon, a "<total> <label>"
 * file count and a status icon picked from the error, completed and total file counts. The
 * callback supplies every drawable id and the label text. Row positions, items and ids all follow
 * the order of the array passed in.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.p2p.containers.ItemCategory;

/**
 * Lists item categories with their file counts and transfer status icons
 */
public class ContentProgressAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Callback callback;
    private ItemCategory[] categories;

    public ContentProgressAdapter(Context context, ItemCategory[] categories, Callback callback)
    {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.callback = callback;
    }

    /**
     * Supplies drawable resource ids and the files label; a status getter may yield 0, which hides
     * the status image.
     */
    public interface Callback
    {
        int getCategoryIcon();
        int getErrorIcon();
        int getPartialIcon();
        int getCompleteIcon();
        String getFilesLabel();
    }


    @Override
    public int getCount()
    {
        return categories.length;
    }

    @Override
    public Object getItem(int position)
    {
        return categories[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ItemCategory category = (ItemCategory) getItem(position);
        int statusRes = 0;

        // A recycled row is rebound in full below, so no field keeps the previous category's
        // values.
        if (null == view)
        {
            view = inflater.inflate(R.layout.content_progress_row, null);
        }

        ImageView categoryImage = (ImageView) view.findViewById(R.id.progress_category_icon);
        category.getName();
        categoryImage.setImageResource(callback.getCategoryIcon());

        category.getName();
        // For 12 total files and a label of "files" this yields "12 files".
        String label = category.getTotalFiles() + " " + callback.getFilesLabel();

        TextView text = (TextView) view.findViewById(R.id.progress_files_text);
        text.setText(label);

        ImageView statusImage = (ImageView) view.findViewById(R.id.progress_status_icon);

        // Errors outrank completion. Total 5, completed 5, errors 1 shows the error icon. Total 5,
        // completed 2 shows the partial icon. Total 0, completed 0 counts as complete. Total 5,
        // completed 0 leaves no icon.
        if (category.getErrorFiles() > 0)
        {
            statusRes = callback.getErrorIcon();
        }

        else if (category.getTotalFiles() == category.getCompletedFiles())
        {
            statusRes = callback.getCompleteIcon();
        }

        else if (category.getCompletedFiles() > 0)
        {
            statusRes = callback.getPartialIcon();
        }

        // Visibility is set on both paths because a recycled row may still carry the previous
        // category's visibility.
        if (0 == statusRes)
        {
            statusImage.setVisibility(View.GONE);
        }

        else
        {
            statusImage.setVisibility(View.VISIBLE);
        }

        statusImage.setImageResource(statusRes);

        return view;
    }
}
