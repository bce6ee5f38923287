package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * What an alert dialog shows: its kind, title, message and buttons with their listeners.
 */
public class DialogDetails {

    /** The kind of message, which picks the dialog's icon. */
    public enum MessageType {
        INFORMATION, WARNING, ERROR, SUCCESS
    }

    private final Activity activity;
    private final MessageType messageType;
    private final String title;
    private final String message;
    private final String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private final String negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private CustomAlertDialog.OnDialogStateListener dialogStateListener;
    private CustomAlertDialog.Listener listener;

    public DialogDetails(Activity activity, MessageType messageType, String title, String message,
            String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
            String negativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        this.activity = activity;
        this.messageType = messageType;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonListener = positiveButtonListener;
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonListener = negativeButtonListener;
    }

    /** A dialog with one button. */
    public DialogDetails(Activity activity, MessageType messageType, String title, String message,
            String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener) {
        this(activity, messageType, title, message, positiveButtonText, positiveButtonListener, null, null);
    }

    public Activity getActivity() {
        return activity;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public DialogInterface.OnClickListener getPositiveButtonListener() {
        return positiveButtonListener;
    }

    public void setPositiveClickListener(DialogInterface.OnClickListener listener) {
        positiveButtonListener = listener;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public DialogInterface.OnClickListener getNegativeButtonListener() {
        return negativeButtonListener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        negativeButtonListener = listener;
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public CustomAlertDialog.OnDialogStateListener getOnDialogStateListener() {
        return dialogStateListener;
    }

    public void setOnDialogStateListener(CustomAlertDialog.OnDialogStateListener listener) {
        dialogStateListener = listener;
    }

    public CustomAlertDialog.Listener getListener() {
        return listener;
    }

    public void setListener(CustomAlertDialog.Listener listener) {
        this.listener = listener;
    }
}
