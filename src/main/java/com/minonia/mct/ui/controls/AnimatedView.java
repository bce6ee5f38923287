package com.minonia.mct.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns while a transfer runs: start(interval) turns it a step every interval
 * milliseconds until stop().
 */
public class AnimatedView extends ImageView {
    private boolean running;
    private int intervalMillis;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (running) {
                setRotation((getRotation() + 10f) % 360f);
                postDelayed(this, intervalMillis);
            }
        }
    };

    public AnimatedView(Context context) {
        super(context);
    }

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void start(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        if (!running) {
            running = true;
            post(step);
        }
    }

    public final void stop() {
        running = false;
        removeCallbacks(step);
    }
}
