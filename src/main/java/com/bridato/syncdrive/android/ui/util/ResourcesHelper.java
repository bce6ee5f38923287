package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import javax.inject.Inject;

/**
 * Dimension lookups for the list and grid items: getDimension truncates the dimension to whole
 * pixels, getDimensionPixelSize rounds it (as android.content.res.Resources does).
 */
public class ResourcesHelper {

    private final Context context;

    @Inject
    public ResourcesHelper(Context context) {
        this.context = context;
    }

    public int getDimension(int dimenRes) {
        return (int) context.getResources().getDimension(dimenRes);
    }

    public int getDimensionPixelSize(int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
