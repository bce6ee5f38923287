package com.bridato.syncdrive.android.ui.tariffs;

import android.app.AlertDialog;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows a message of the tariff screen in a dialog. When finishActivity is set, closing it
 * (OK or Back) cancels the tariff choice; otherwise it only closes.
 */
class TariffsActivity$3 implements Runnable {
    final TariffsActivity activity;
    final boolean finishActivity;
    final String title;
    final String body;

    TariffsActivity$3(TariffsActivity activity, boolean finishActivity, String title, String body) {
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.title = title;
        this.body = body;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(body);
        if (finishActivity) {
            builder.setPositiveButton(R.string.ni, new TariffsActivity$3$1(this));
            builder.setOnCancelListener(new TariffsActivity$3$2(this));
        } else {
            builder.setPositiveButton(R.string.ni, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        activity.mDialogFactory.showDialog(activity, dialog);
    }
}
