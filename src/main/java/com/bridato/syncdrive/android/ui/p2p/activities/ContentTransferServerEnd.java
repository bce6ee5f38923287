/*
 * Closing screen of a transfer. A "transfer_cancelled" extra chooses between the cancelled texts
 * and icon and the layout's defaults. The button forgets remembered networks and then exits or
 * relaunches, based on a resource flag and the login state. On creation it may also store a done
 * flag and show the exit dialog, and it always ends by calling connectAndCheckRoaming.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;

import javax.inject.Inject;

public class ContentTransferServerEnd extends MctBaseActivity
{
    /**
     * Defaults to false when the intent has no "transfer_cancelled" extra, so the layout's own
     * texts and icon stay in place.
     */
    private boolean transferCancelled = false;

    @Inject
    RoutersList mRoutersList;
    @Inject
    AutoConnectionHandler mAutoConnectionHandler;

    @Override
    protected final Object getLogTag()
    {
        return "MCT_ExitSource";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_transfer_server_end);
        transferCancelled = getIntent().getBooleanExtra("transfer_cancelled", false);

        TextView title = (TextView) findViewById(R.id.end_title);
        TextView message = (TextView) findViewById(R.id.end_message);
        ImageView icon = (ImageView) findViewById(R.id.end_icon);
        Button ok = (Button) findViewById(R.id.end_button);

        // Only the cancelled case rewrites the title, message and icon.
        if (transferCancelled)
        {
            title.setText(R.string.transfer_cancelled_title);
            message.setText(R.string.transfer_cancelled_message);
            icon.setImageResource(R.drawable.ic_transfer_cancelled);
        }

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs on every click, before any exit broadcast or navigation.
                forgetWhitelistedNetworks2(mRoutersList);
                if (getResources().getBoolean(R.bool.relaunch_after_exit))
                {
                    // Authenticated users get the exit broadcast plus a new task rooted at the
                    // main menu, since NEW_TASK with CLEAR_TASK removes the activities already in
                    // that task. This branch does not call finish() itself.
                    if (isUserAuthenticated())
                    {
                        SyncDrive.sendExitBroadcast(getApplicationContext());
                        Intent intentToHomePage = new Intent(getApplicationContext(), MainMenuActivity.class);
                        intentToHomePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentToHomePage);
                    }
                    else
                    {
                        // Users who are not authenticated get the exit broadcast, then the splash
                        // activity opens and this screen finishes.
                        SyncDrive.sendExitBroadcast(getApplicationContext());
                        Intent splashPage = new Intent(getApplicationContext(), NabSplashLogoActivity.class);
                        splashPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(splashPage);
                        finish();
                    }
                }
                else
                {
                    // With relaunch turned off, only the exit broadcast is sent.
                    SyncDrive.sendExitBroadcast(ContentTransferServerEnd.this);
                }
            }
        });

        if (this.getResources().getBoolean(R.bool.save_transfer_done))
        {
            // commit() writes the "mctTransferDone" flag to "ch_prefs" synchronously, before the
            // exit dialog is shown.
            this.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().putBoolean("mctTransferDone", true).commit();
            this.showExitDialog(false);
        }

        // Runs on every creation, whatever the cancelled flag or the done-flag resource is.
        connectAndCheckRoaming(mAutoConnectionHandler, true, false);
    }
}
