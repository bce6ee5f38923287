package com.bridato.syncdrive.android.ui.pulltoRefresh.indexable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with an index: its adapter's sections (a SectionIndexer) are offered on the fast-scroll
 * bar, so the user can jump to a letter.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        super.setFastScrollEnabled(enabled);
        // The index letters stay visible, not only while scrolling.
        setFastScrollAlwaysVisible(enabled);
    }
}
