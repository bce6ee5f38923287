/*
 * Shows the client's end-of-transfer summary: a full progress bar, an expandable list of restore
 * categories built by ContentSummaryAdapter from the injected RestoreDetails, and a finish button.
 * An observer made in the constructor is registered with the service wrapper at the end of
 * onCreate and removed in onDestroy, and it refreshes the categories on the UI thread. Boolean
 * resources decide whether the screen connects on open and where the finish button leads.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.ClientProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetails;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.p2p.adapters.ContentSummaryAdapter;
import com.bridato.syncdrive.android.ui.p2p.adapters.ContentSummaryAdapter$Callback;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.storage.factory.FileFactory;

import javax.inject.Inject;

public class ClientContentTransferSummaryActivity extends MctBaseActivity {
    /**
     * Created in the constructor but only registered at the end of onCreate, and it keeps a
     * reference to this activity.
     */
    private ClientProgressObserver progressObserver;
    @Inject MobileContentTransferServiceWrapper mobileContentTransferServiceWrapper;
    @Inject RestoreDetails mRestoreDetails;
    @Inject FileFactory mFileFactory;
    @Inject AutoConnectionHandler mAutoConnectionHandler;
    /**
     * Package-private so the observer can reach it; it is assigned in onCreate before the observer
     * is registered.
     */
    ContentSummaryAdapter adapter;

    public ClientContentTransferSummaryActivity() {
        super();
        progressObserver = new MyProgressObserver(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aC);
        setActionBarTitleRes(R.string.mk);
        ProgressBar summaryProgress = (ProgressBar)findViewById(R.id.ib);
        // Progress is set to the bar's own maximum, for example 100 of 100, so the bar always
        // shows full here.
        summaryProgress.setProgress(summaryProgress.getMax());
        ExpandableListView categoryListView = (ExpandableListView)findViewById(
                R.id.gC);
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Converts 64 dp to pixels: at density 2.0 this is 128, so on a 1080-pixel-wide display
        // the group indicator spans pixels 952 to 1080 on the right.
        final int indicatorWidth = (int) (64 * metrics.density);
        // setIndicatorBoundsRelative exists only from API 18, so older releases get the same
        // numbers as absolute left and right bounds.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            categoryListView.setIndicatorBounds(display.getWidth() - indicatorWidth, display.getWidth());
        } else {
            categoryListView.setIndicatorBoundsRelative(display.getWidth() - indicatorWidth, display.getWidth());
        }
        adapter =
                new ContentSummaryAdapter(this, mRestoreDetails, new ContentSummaryAdapter$Callback() {
                    @Override
                    public String getCategoryLabel(String id) {
                        return getSyncTypeLabel(id, false);
                    }

                    @Override
                    public int getCompleteIconRes() {
                        return R.drawable.q;
                    }

                    @Override
                    public int getErrorIconRes() {
                        return R.drawable.c;
                    }

                    @Override
                    public int getPartialIconRes() {
                        return R.drawable.cT;
                    }
                }, mFileFactory);
        // When this boolean resource is set, connectAndCheckRoaming runs through the
        // auto-connection handler as soon as the screen is built.
        if (getResources().getBoolean(R.bool.ag)) {
            connectAndCheckRoaming(mAutoConnectionHandler, true, false);
        }
        categoryListView.setAdapter(adapter);
        findViewById(R.id.hD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.ai)) {
                    if (getResources().getBoolean(R.bool.aj)) {
                        // The status post and the connect call run on their own thread so the
                        // click handler returns at once, and the exit screen starts without
                        // waiting for them.
                        new Thread(new Runnable() {	
                            public void run() {
                                mobileContentTransferServiceWrapper.postGlobalStatus("userFinished", 0L);
                                connectAndCheckRoaming(mAutoConnectionHandler, true, false);
                            }
                        }).start();
                    }
                    startActivityOfClass(ClientExitActivity.class);
                } else {
                    if (!isUserAuthenticated()) {
                        SyncDrive.sendExitBroadcast(ClientContentTransferSummaryActivity.this);
                        returnToSplash();
                    } else {
                        SyncDrive.sendExitBroadcast(ClientContentTransferSummaryActivity.this);
                        Intent intent = new Intent(getApplicationContext(),  MainMenuActivity.class);
                        // SINGLE_TOP reuses the main menu if it is already on top of the task
                        // instead of stacking a new copy, and finish then drops this summary.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        mobileContentTransferServiceWrapper.addClientObserver(progressObserver);
    }

    protected final void returnToSplash() {
        Intent intent = new Intent(getApplicationContext(),  NabSplashLogoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back is swallowed, so the finish button is the way out of this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addClientObserver in onCreate; the observer holds this activity, so it must
        // not stay registered after destruction.
        mobileContentTransferServiceWrapper.removeClientObserver(progressObserver);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TransferSummary";
    }

    static class MyProgressObserver implements ClientProgressObserver {
        final ClientContentTransferSummaryActivity activity;

        private MyProgressObserver(ClientContentTransferSummaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onRestoreStarted() {
        }

        @Override
        public final void onCategoryChanged() {
            updateProgressOnUiThread();
        }

        @Override
        public final void onProgress(String s) {
            updateProgressOnUiThread();
        }

        /**
         * Callbacks may arrive off the UI thread, so the refresh is posted there, and each refresh
         * replaces the whole category list with a fresh read from the restore details.
         */
        private void updateProgressOnUiThread() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.adapter.setCategories(activity.mRestoreDetails.getCategories());
                }
            });
        }

        @Override
        public final void onStatus(String description) {
        }

        @Override
        public final void onTransferStarted() {
        }
    }
}
