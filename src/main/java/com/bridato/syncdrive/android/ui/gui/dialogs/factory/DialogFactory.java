package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import javax.inject.Inject;

/**
 * Builds the app's dialogs and shows or dismisses them only while their activity is alive.
 */
public class DialogFactory {

    @Inject
    public DialogFactory() {
    }

    public CustomAlertDialog createDialog(DialogDetails details) {
        CustomAlertDialog dialog = new CustomAlertDialog(details.getActivity());
        dialog.setIcon(details.getMessageType() == DialogDetails.MessageType.INFORMATION
                || details.getMessageType() == DialogDetails.MessageType.SUCCESS
                ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        dialog.setTitle(details.getTitle());
        dialog.setMessage(details.getMessage());
        if (details.getPositiveButtonText() != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, details.getPositiveButtonText(),
                    details.getPositiveButtonListener());
        }
        if (details.getNegativeButtonText() != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, details.getNegativeButtonText(),
                    details.getNegativeButtonListener());
        }
        dialog.setOnCancelListener(details.getCancelListener());
        dialog.setOnDismissListener(details.getDismissListener());
        return dialog;
    }

    public ProgressDialog createProgressDialog(Activity activity, boolean cancelable, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public void showDialog(Activity activity, Dialog dialog) {
        if (dialog != null && activity != null && !activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
