package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's entries. Each entry asks its callback whether it shows and is enabled; refresh
 * re-asks every callback and redraws the list. The item id of a row is its entry's menu id.
 */
public class FloatingMenuAdapter extends BaseAdapter {

    static final class MenuItem {
        final int menuId;
        final String title;
        final int iconId;
        final FloatingMenuAdapter$FloatingMenuItemInterface callback;

        MenuItem(int menuId, String title, int iconId, FloatingMenuAdapter$FloatingMenuItemInterface callback) {
            this.menuId = menuId;
            this.title = title;
            this.iconId = iconId;
            this.callback = callback;
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MenuItem> allItems = new ArrayList<MenuItem>();
    private final List<MenuItem> visibleItems = new ArrayList<MenuItem>();

    public FloatingMenuAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public final void addItem(int menuId, String title, int iconId, FloatingMenuAdapter$FloatingMenuItemInterface callback) {
        allItems.add(new MenuItem(menuId, title, iconId, callback));
    }

    /**
     * Rebuilds the visible entries from their callbacks and redraws the list.
     */
    public final void refresh() {
        visibleItems.clear();
        for (MenuItem item : allItems) {
            if (item.callback == null || item.callback.isItemVisible(item.menuId)) {
                visibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= visibleItems.size()) {
            return -1;
        }
        return visibleItems.get(position).menuId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItem item = visibleItems.get(position);
        return item.callback == null || item.callback.isItemEnabled(item.menuId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.floating_menu_item, parent, false);
        }
        MenuItem item = visibleItems.get(position);
        boolean enabled = isEnabled(position);
        ImageView icon = (ImageView) view.findViewById(R.id.floating_menu_icon);
        TextView title = (TextView) view.findViewById(R.id.floating_menu_title);
        TextView count = (TextView) view.findViewById(R.id.floating_menu_count);
        icon.setImageResource(item.iconId);
        title.setText(item.title);
        title.setEnabled(enabled);
        view.setEnabled(enabled);
        view.setSelected(item.callback != null && item.callback.isSelectedItem(item.menuId));
        int shareCount = item.callback == null ? -1 : item.callback.getShareCount(item.menuId);
        if (shareCount >= 0) {
            count.setText(String.valueOf(shareCount));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        return view;
    }
}
