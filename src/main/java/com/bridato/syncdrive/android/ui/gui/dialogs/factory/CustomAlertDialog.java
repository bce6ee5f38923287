package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog: a title, a body text and up to two buttons, built by DialogFactory.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void setBodyText(String text) {
        setMessage(text);
    }
}
