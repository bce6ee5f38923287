package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView of square cells that tells its listener which cells became visible once scrolling
 * stops and where it scrolled to; it also gives its column count and the rows that fit on screen.
 */
public class SquareItemsGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnGridViewActionListener {
        void onVisibleItemsChanged();

        void onScrolled(int currentPosition);
    }

    private OnGridViewActionListener listener;

    public SquareItemsGridView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public SquareItemsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnGridViewActionListener(OnGridViewActionListener listener) {
        this.listener = listener;
    }

    public int getColumnCount() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /** The rows that fit on the screen: the grid's height over the cell size, counting a cut row. */
    public int getVisibleRowCount() {
        int cell = getWidth() / getColumnCount();
        if (cell <= 0) {
            return 1;
        }
        return (getHeight() + cell - 1) / cell;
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
