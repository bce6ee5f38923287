/*
 * A checkbox preference that can be made non-interactive: its row is then drawn disabled and taps
 * no longer toggle the value, but they still reach the click listener.
 */
package com.galsavik.mhood.services.api.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom extension of CheckBoxPreference
 * 
 */
public class JioCheckBoxPreference extends CheckBoxPreference {
    /**
     * When false, onBindView disables the whole row and onClick skips toggling.
     */
    protected boolean interactive = true;


	public JioCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JioCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row is disabled when the preference itself is disabled or when it is
        // non-interactive.
        setViewsEnabled(view, isEnabled() && interactive);
    }

    private void setViewsEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses through nested groups so every descendant view, not just the top row,
                // takes the same state.
                setViewsEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    @Override
    protected void onClick() {
        if (interactive) {
            super.onClick();
        } else {
            OnPreferenceClickListener listener = getOnPreferenceClickListener();
            if (listener != null) {
                listener.onPreferenceClick(this);
            }
        }
    }
}
