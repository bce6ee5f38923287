package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;

/**
 * Makes the app's toasts; the caller shows them.
 */
public class ToastFactory {

    private final Context context;

    @Inject
    public ToastFactory(Context context) {
        this.context = context;
    }

    public Toast makeText(int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public Toast makeText(CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
