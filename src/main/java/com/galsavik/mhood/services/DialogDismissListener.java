/*
 * Clears JioServiceManager's shared error-dialog reference whenever a dialog using this listener
 * is dismissed.
 */
package com.galsavik.mhood.services;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener() {
    }

    public final void onDismiss(DialogInterface dialog) {
        JioServiceManager.errorDialog = null;
    }
}
