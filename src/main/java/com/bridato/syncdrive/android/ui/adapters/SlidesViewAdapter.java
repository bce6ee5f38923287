package com.bridato.syncdrive.android.ui.adapters;

import android.widget.BaseAdapter;

/**
 * Base of the adapters that fill a row of slides: refreshed when their content changed and
 * destroyed with their screen.
 */
public abstract class SlidesViewAdapter extends BaseAdapter {

    private boolean destroyed = false;

    public void refresh() {
        if (!destroyed) {
            notifyDataSetChanged();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }
}
