package com.bridato.syncdrive.android.model.gui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.ui.description.visitor.HorizontalScrollExDataSetObserver;

/**
 * A row of slides, one per item of its adapter, that scrolls sideways a page at a time and tells
 * its observer which page shows.
 */
public class SlidesView extends HorizontalScrollView {

    private final LinearLayout container;
    private Adapter adapter;
    private HorizontalScrollExDataSetObserver observer;
    private int currentPage = -1;

    public SlidesView(Context context) {
        this(context, null);
    }

    public SlidesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
    }

    /** Makes one slide per item of the adapter, replacing the old ones. */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        container.removeAllViews();
        currentPage = -1;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View slide = adapter.getView(i, null, container);
                container.addView(slide);
            }
        }
        scrollTo(0, 0);
        if (observer != null && adapter != null && !observer.onInitialPage(adapter.getCount())) {
            notifyPage(0);
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setDataSetObserver(HorizontalScrollExDataSetObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (observer != null) {
            observer.onLayoutCompleted();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            notifyPage((l + width / 2) / width);
        }
    }

    private void notifyPage(int page) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (page != currentPage && page < count) {
            currentPage = page;
            if (observer != null) {
                observer.onPageSelected(page, count);
            }
        }
    }
}
