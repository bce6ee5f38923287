package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.ui.R;

/**
 * The positive and negative button row of the app's dialog-styled screens. The layout may hold the
 * two buttons itself (the first Button child is the positive one, the second the negative one);
 * otherwise the row makes them, with the ids R.id.positive and R.id.negative.
 */
public class DialogButtons extends LinearLayout {

    private Button positive;
    private Button negative;

    public DialogButtons(Context context) {
        super(context);
        findButtons();
    }

    public DialogButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findButtons();
    }

    private void findButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Button) {
                if (positive == null) {
                    positive = (Button) child;
                } else if (negative == null) {
                    negative = (Button) child;
                }
            }
        }
        if (positive == null) {
            positive = addButton(R.id.positive, android.R.string.ok);
        }
        if (negative == null) {
            negative = addButton(R.id.negative, android.R.string.cancel);
        }
    }

    private Button addButton(int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    /** One listener for both buttons; it tells them apart by the view's id. */
    public void setButtonsClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
        setNegativeClickListener(listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
    }

    public void setPositiveEnabled(boolean enabled) {
        positive.setEnabled(enabled);
    }
}
