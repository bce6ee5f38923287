package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The quick-start hint of the home screen; it shows the step of the screen it is set to.
 */
public class QuickStartView extends TextView {

    private int screen;

    public QuickStartView(Context context) {
        super(context);
    }

    public QuickStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreen(int screen) {
        this.screen = screen;
        setTag(Integer.valueOf(screen));
    }

    public int getScreen() {
        return screen;
    }
}
