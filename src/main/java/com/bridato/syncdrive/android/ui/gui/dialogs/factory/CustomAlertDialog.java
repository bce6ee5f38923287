package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The app's alert dialog: a title, a body text and up to two buttons, built by DialogFactory.
 */
public class CustomAlertDialog extends AlertDialog {

    /** Told of a tap on any of the dialog's buttons, with the button (DialogInterface.BUTTON_...). */
    public interface Listener {
        void onDialogEvent(Dialog dialog, int buttonId);
    }

    /** Told when the dialog is made, when one of its buttons is tapped and when it goes away. */
    public interface OnDialogStateListener {
        void onCreate(Activity activity, Dialog dialog);

        void onDismiss(Activity activity, Dialog dialog);

        void onClick(Activity activity, DialogFactory.ClickTarget target, String positiveText, String neutralText,
                String negativeText, Dialog dialog);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void setBodyText(CharSequence text) {
        setMessage(text);
    }
}
