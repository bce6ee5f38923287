package com.bridato.syncdrive.android.ui.nab.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the groups screen; its scroll position can be put back to the top. */
public class SecurePinneadHeaderListView extends ListView {

    public SecurePinneadHeaderListView(Context context) {
        super(context);
    }

    public SecurePinneadHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurePinneadHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Stops any fling and shows the first row. */
    public void resetScroller() {
        smoothScrollBy(0, 0);
        setSelection(0);
    }
}
