package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;

/**
 * Shows the error of a NAB call in a dialog over its screen: the server's message where it gave
 * one, else a text for the error code ("... (code)").
 */
public class ErrorDisplayer {

    private final Activity activity;
    private final String quota;

    public ErrorDisplayer(Activity activity, String quota) {
        this.activity = activity;
        this.quota = quota;
    }

    public void showErrorDialog(NabException exception) {
        show(getMessage(exception), null);
    }

    public void showErrorDialog(String message) {
        show(message, null);
    }

    /** Tells that the configuration could not be downloaded; the listener runs on OK. */
    public void showSncConfigDownloadFailureDialog(DialogInterface.OnClickListener listener) {
        show(activity.getString(R.string.snc_config_download_failed), listener);
    }

    public Runnable getErrorDisplayRunnable(Activity requester, final NabException exception,
            final DialogInterface.OnClickListener dismissListener) {
        return new Runnable() {
            @Override
            public void run() {
                show(getMessage(exception), dismissListener);
            }
        };
    }

    String getMessage(NabException exception) {
        int code = exception.getErrorCode();
        if (code == 4600 && quota != null) {
            return activity.getString(R.string.error_cloud_too_small, quota);
        }
        String message = exception.getErrorMessage();
        if (message == null || message.length() == 0) {
            message = activity.getString(R.string.error_message);
        }
        return message + activity.getString(R.string.error_code_prefix) + code + ")";
    }

    private void show(String message, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
