package com.bridato.syncdrive.android.ui.nab;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

/** The "terms of service" link of the login screen: opens the terms screen. */
public class TosClickableSpan extends ClickableSpan {

    private final ActivityLauncher activityLauncher;
    private final Context context;

    public TosClickableSpan(ActivityLauncher activityLauncher, Context context) {
        this.activityLauncher = activityLauncher;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // The span's view belongs to the activity, whose context starts the screen without NEW_TASK.
        activityLauncher.launchTermsOfService(widget != null ? widget.getContext() : context);
    }
}
