package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.ItemCategory;

/**
 * Lists the categories of a running restore, each with its icon, its completed and total files
 * and a bar of its bytes.
 */
public class ProgressAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Callback callback;
    private ItemCategory[] categories;

    public ProgressAdapter(ItemCategory[] categories, Context context, Callback callback) {
        this.categories = categories == null ? new ItemCategory[0] : categories;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    public final void setCategories(ItemCategory[] categories) {
        this.categories = categories == null ? new ItemCategory[0] : categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.mct_progress_row, parent, false);
        }
        ItemCategory category = categories[position];
        int icon = callback.getItemCategory(category.getName());
        ((ImageView) view.findViewById(R.id.mct_progress_icon)).setImageResource(
                icon != 0 ? icon : callback.getDefaultIconResource());
        ((TextView) view.findViewById(R.id.mct_progress_title)).setText(callback.getItemTitle(category.getName()));
        ((TextView) view.findViewById(R.id.mct_progress_text)).setText(
                category.getCompletedFiles() + "/" + category.getTotalFiles());
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.mct_progress_bar);
        long total = category.getTotalBytes();
        bar.setMax(100);
        bar.setProgress(total > 0 ? (int) (category.getCompletedBytes() * 100 / total) : 0);
        ImageView status = (ImageView) view.findViewById(R.id.mct_progress_status);
        boolean done = category.getTotalFiles() > 0 && category.getCompletedFiles() >= category.getTotalFiles();
        status.setVisibility(done || category.getTotalFiles() == 0 ? View.VISIBLE : View.INVISIBLE);
        status.setImageResource(category.getTotalFiles() == 0 ? callback.getEmptyIconResource() : callback.getIconResource());
        return view;
    }

    /** Supplies the titles and icons: a category's own, the done and empty marks, and the fallback. */
    public interface Callback {
        int getItemCategory(String type);

        int getIconResource();

        int getDefaultIconResource();

        int getEmptyIconResource();

        String getItemTitle(String type);
    }
}
