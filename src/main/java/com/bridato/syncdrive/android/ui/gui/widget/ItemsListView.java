package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its listener which rows became visible once scrolling stops and where
 * it scrolled to, so that thumbnails are loaded for the rows on the screen only.
 */
public class ItemsListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnListViewActionListener {
        void onVisibleItemsChanged();

        void onScrolled(int currentPosition);
    }

    private OnListViewActionListener listener;

    public ItemsListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public ItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnListViewActionListener(OnListViewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listener != null) {
            listener.onVisibleItemsChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScrolled(firstVisibleItem);
        }
    }
}
