package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

/**
 * OK on the upgrade warning: closes the dialog and leaves the upgrade screen.
 */
class UpgradeFragment$4 implements DialogInterface.OnClickListener {

    final UpgradeFragment fragment;

    UpgradeFragment$4(UpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.pagingActivity != null) {
            fragment.pagingActivity.goBack();
        }
    }
}
