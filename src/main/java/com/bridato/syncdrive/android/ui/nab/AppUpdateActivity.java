package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;

/**
 * Tells that a new version of the app is available and opens its store page, or the address that
 * the update check gave (failure.updUrl). With the extra mandatory_update the app cannot be used
 * without it: declining exits the app.
 */
public class AppUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean mandatory = getIntent().getBooleanExtra("mandatory_update", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_update_title);
        builder.setMessage(mandatory ? R.string.app_update_mandatory : R.string.app_update_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.app_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // the update check's address (the update notification's "failure.updUrl"), else the store
                    String url = getIntent().getStringExtra("failure.updUrl");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url
                            : "market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store on this device.
                }
                finish();
            }
        });
        builder.setNegativeButton(mandatory ? R.string.app_update_exit : R.string.app_update_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mandatory) {
                            finishAffinity();
                        } else {
                            finish();
                        }
                    }
                });
        builder.show();
    }
}
