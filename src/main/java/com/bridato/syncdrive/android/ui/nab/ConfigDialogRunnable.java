/*
 * Shows the error dialog on the terms-of-service screen when the configuration download fails. It
 * hides the title-bar progress spinner and shows the network-unavailable text in a padded TextView
 * as the dialog body. Pressing OK finishes the screen. The handler's failure message queues it
 * onto the UI thread.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;

class ConfigDialogRunnable implements Runnable {

    private final TermsOfService.ConfigHandler handler;

    private final TermsOfService service;

    ConfigDialogRunnable(TermsOfService.ConfigHandler configHandler, TermsOfService service) {
        this.handler = configHandler;
        this.service = service;
    }

    @Override
    public void run() {

        service.setProgressBarIndeterminateVisibility(false);
        TextView tv = new TextView(service.getApplicationContext());
        tv.setPadding(20, 15, 20, 15);
        tv.setText(service.getString(R.string.str_nab_network_unavailable));
        // Build the alert dialog
        NabCustomAlertDialogBuilder builder = new NabCustomAlertDialogBuilder(service);
        builder.setTitle(R.string.error_title);
        builder.setView(tv);
        builder.setPositiveButton(R.string.str_nab_ok, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                service.finish();
            }
        });
        // An outside tap does not close the dialog, so the user has to respond to it.
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }
}
