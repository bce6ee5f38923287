package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text whose one link (a clickable or image span, or the whole text when it has none) runs
 * onLinkClick when tapped.
 */
public abstract class SingleLinkClickMovementMethod extends LinkMovementMethod {

    protected abstract void onLinkClick();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        boolean hasLink = buffer.getSpans(0, buffer.length(), ClickableSpan.class).length > 0
                || buffer.getSpans(0, buffer.length(), ImageSpan.class).length > 0;
        if (!hasLink) {
            onLinkClick();
            return true;
        }
        Layout layout = widget.getLayout();
        if (layout == null) {
            return true;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        if (buffer.getSpans(offset, offset, ClickableSpan.class).length > 0
                || buffer.getSpans(offset, offset, ImageSpan.class).length > 0) {
            onLinkClick();
        }
        return true;
    }
}
