package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * Builds the app's dialogs and shows or dismisses them only while their activity is alive.
 */
public class DialogFactory {

    private Dialog progressDialog;

    /** The button of a dialog that was tapped. */
    public enum ClickTarget {
        POSITIVE, NEUTRAL, NEGATIVE
    }

    @Inject
    public DialogFactory() {
    }

    public CustomAlertDialog createDialog(final DialogDetails details) {
        final CustomAlertDialog dialog = new CustomAlertDialog(details.getActivity());
        final CustomAlertDialog.OnDialogStateListener stateListener = details.getOnDialogStateListener();
        dialog.setIcon(details.getMessageType() == DialogDetails.MessageType.INFORMATION
                || details.getMessageType() == DialogDetails.MessageType.SUCCESS
                ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        dialog.setTitle(details.getTitle());
        dialog.setMessage(details.getMessage());
        if (details.getPositiveButtonText() != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, details.getPositiveButtonText(),
                    withState(details, ClickTarget.POSITIVE, details.getPositiveButtonListener()));
        }
        if (details.getNegativeButtonText() != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, details.getNegativeButtonText(),
                    withState(details, ClickTarget.NEGATIVE, details.getNegativeButtonListener()));
        }
        dialog.setOnCancelListener(details.getCancelListener());
        if (stateListener == null) {
            dialog.setOnDismissListener(details.getDismissListener());
        } else {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (details.getDismissListener() != null) {
                        details.getDismissListener().onDismiss(d);
                    }
                    stateListener.onDismiss(details.getActivity(), dialog);
                }
            });
            stateListener.onCreate(details.getActivity(), dialog);
        }
        return dialog;
    }

    /**
     * The button's own listener, followed by the details' listener and the state listener's
     * onClick where there are such.
     */
    private DialogInterface.OnClickListener withState(final DialogDetails details, final ClickTarget target,
            final DialogInterface.OnClickListener listener) {
        final CustomAlertDialog.OnDialogStateListener stateListener = details.getOnDialogStateListener();
        final CustomAlertDialog.Listener eventListener = details.getListener();
        if (stateListener == null && eventListener == null) {
            return listener;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                if (eventListener != null) {
                    eventListener.onDialogEvent((Dialog) dialog, which);
                }
                if (stateListener != null) {
                    stateListener.onClick(details.getActivity(), target, details.getPositiveButtonText(), null,
                            details.getNegativeButtonText(), (Dialog) dialog);
                }
            }
        };
    }

    public ProgressDialog createProgressDialog(Activity activity, boolean cancelable, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        progressDialog = dialog;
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

    /**
     * Dismisses the progress dialog made last, where it still shows; with forget, the factory
     * lets go of it too.
     */
    public void dismissProgress(boolean forget) {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (forget) {
            progressDialog = null;
        }
    }

    /** A dialog with a title, a message and one button, all string resources. */
    public static AlertDialog createInfoDialog(Context context, int title, int message, int button,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).create();
    }

    /** Tells that transfers wait while the battery is low. */
    public AlertDialog createLowBatteryDialog(ApiConfigManager apiConfigManager, Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.low_battery_title)
                .setMessage(R.string.backup_info_battery_low).setPositiveButton(R.string.ok, null).create();
    }

    public void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && activity != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
