package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The text colour of the platform's notifications, for the app's custom notification layouts.
 */
@Singleton
public class NotificationUtils {

    private final Context context;
    private int textColor = Color.BLACK;

    @Inject
    public NotificationUtils(Context context) {
        this.context = context;
    }

    /** Reads the colour of the platform's notification text style. */
    public void initialize() {
        TypedArray attributes = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent,
                new int[] {android.R.attr.textColor});
        try {
            textColor = attributes.getColor(0, Color.BLACK);
        } finally {
            attributes.recycle();
        }
    }

    public int getTextColor() {
        return textColor;
    }
}
