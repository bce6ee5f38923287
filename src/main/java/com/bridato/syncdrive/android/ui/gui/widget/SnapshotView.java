package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card of the home screen for one kind of data (its adapter type): a type icon, a summary, and
 * a status line with its icon. A tap on the card or its type icon goes to the listener.
 */
public class SnapshotView extends LinearLayout implements View.OnClickListener {

    private ImageView typeIcon;
    private TextView summary;
    private ImageView statusIcon;
    private TextView status;
    private int[] icons;
    private String adapterType;
    private boolean active;
    private SnapshotView$OnSnapshotViewClickListener clickListener;
    private SnapshotView$OnSnapshotViewTypeIconClickListener typeIconListener;

    public SnapshotView(Context context) {
        super(context);
        build();
    }

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        build();
    }

    private void build() {
        setOrientation(VERTICAL);
        typeIcon = new ImageView(getContext());
        summary = new TextView(getContext());
        LinearLayout statusRow = new LinearLayout(getContext());
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusIcon = new ImageView(getContext());
        status = new TextView(getContext());
        statusRow.addView(statusIcon);
        statusRow.addView(status);
        addView(typeIcon);
        addView(summary);
        addView(statusRow);
        setOnClickListener(this);
        typeIcon.setOnClickListener(this);
    }

    /** The icons the card may show; the first one is the status icon until another is set. */
    public void setIcons(int[] icons) {
        this.icons = icons;
        if (icons != null && icons.length > 0) {
            statusIcon.setImageResource(icons[0]);
        }
    }

    public void setTypeIcon(int resId) {
        typeIcon.setImageResource(resId);
    }

    public void setStatusIcon(int resId) {
        statusIcon.setImageResource(resId);
    }

    public void setSummary(String text) {
        summary.setText(text);
    }

    public void setStatus(String text, int iconRes, boolean visible) {
        status.setText(text);
        statusIcon.setImageResource(iconRes);
        status.setVisibility(visible ? VISIBLE : GONE);
        statusIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setStatusLine(String text, int iconRes) {
        setStatus(text, iconRes, true);
    }

    public void setActive(boolean active) {
        this.active = active;
        setEnabled(active);
    }

    public boolean isActive() {
        return active;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    public String getAdapterType() {
        return adapterType;
    }

    /** The listener gets taps on the card and, where it listens for them too, on the type icon. */
    public void setSnapshotListener(SnapshotView$OnSnapshotViewClickListener listener) {
        clickListener = listener;
        typeIconListener = listener instanceof SnapshotView$OnSnapshotViewTypeIconClickListener
                ? (SnapshotView$OnSnapshotViewTypeIconClickListener) listener : null;
    }

    @Override
    public void onClick(View v) {
        if (!active) {
            return;
        }
        if (v == typeIcon && typeIconListener != null) {
            typeIconListener.onSnapshotViewClick(this, adapterType);
        } else if (clickListener != null) {
            clickListener.onSnapshotViewClick(this, adapterType);
        }
    }
}
