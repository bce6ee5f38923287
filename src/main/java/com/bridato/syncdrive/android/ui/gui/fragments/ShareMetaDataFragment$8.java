/*
 * Reports a failed share step on the thread that runs it. It first dismisses the fragment's
 * precheck dialog, then passes the captured activity and ModelException to the share options
 * helper.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.bridato.syncdrive.android.model.ModelException;

class ShareMetaDataFragment$8 implements Runnable {
    final /* synthetic */ Activity activity;
    final /* synthetic */ ModelException exception;
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$8(ShareMetaDataFragment shareMetaDataFragment, Activity activity, ModelException modelException) {
        this.fragment = shareMetaDataFragment;
        this.activity = activity;
        this.exception = modelException;
    }

    public void run() {
        // Dismissal uses the fragment's current activity, while the error goes to the activity
        // captured at construction; the two differ if the activity was recreated in between.
        this.fragment.mDialogFactory.dismissDialog(this.fragment.getActivity(), this.fragment.mPrecheckDialog);
        this.fragment.mShareOptionsHelper.handleShareError(this.activity, this.exception);
    }
}
