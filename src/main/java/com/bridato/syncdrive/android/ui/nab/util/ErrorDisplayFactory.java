package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Makes the ErrorDisplayer of a screen. */
@Singleton
public class ErrorDisplayFactory {

    @Inject
    public ErrorDisplayFactory() {
    }

    public ErrorDisplayer newErrorDisplayer(Activity activity) {
        return new ErrorDisplayer(activity, null);
    }

    /** A displayer whose "cloud too small" message (error 4600) names this quota. */
    public ErrorDisplayer newErrorDisplayer(Activity activity, String quota) {
        return new ErrorDisplayer(activity, quota);
    }
}
