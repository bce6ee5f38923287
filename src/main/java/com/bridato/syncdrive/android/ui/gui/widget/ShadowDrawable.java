package com.bridato.syncdrive.android.ui.gui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A thumbnail with a drop shadow: the shadow bitmaps are drawn along the left, top, right and
 * bottom edges (each as wide as its size) and the thumbnail inside them. A selected thumbnail is
 * drawn half transparent.
 */
public class ShadowDrawable extends Drawable {

    private final Drawable drawable;
    private final Bitmap left;
    private final Bitmap top;
    private final Bitmap right;
    private final Bitmap bottom;
    private final int leftSize;
    private final int topSize;
    private final int rightSize;
    private final int bottomSize;
    private final boolean selected;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ShadowDrawable(Drawable drawable, Bitmap left, Bitmap top, Bitmap right, Bitmap bottom,
            int leftSize, int topSize, int rightSize, int bottomSize, boolean selected) {
        this.drawable = drawable;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.leftSize = leftSize;
        this.topSize = topSize;
        this.rightSize = rightSize;
        this.bottomSize = bottomSize;
        this.selected = selected;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        drawEdge(canvas, left, new Rect(b.left, b.top, b.left + leftSize, b.bottom));
        drawEdge(canvas, top, new Rect(b.left, b.top, b.right, b.top + topSize));
        drawEdge(canvas, right, new Rect(b.right - rightSize, b.top, b.right, b.bottom));
        drawEdge(canvas, bottom, new Rect(b.left, b.bottom - bottomSize, b.right, b.bottom));
        if (drawable != null) {
            drawable.setBounds(b.left + leftSize, b.top + topSize, b.right - rightSize, b.bottom - bottomSize);
            drawable.setAlpha(selected ? 128 : 255);
            drawable.draw(canvas);
        }
    }

    private void drawEdge(Canvas canvas, Bitmap bitmap, Rect target) {
        if (bitmap != null && target.width() > 0 && target.height() > 0) {
            canvas.drawBitmap(bitmap, null, target, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable == null ? -1 : drawable.getIntrinsicWidth() + leftSize + rightSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? -1 : drawable.getIntrinsicHeight() + topSize + bottomSize;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
