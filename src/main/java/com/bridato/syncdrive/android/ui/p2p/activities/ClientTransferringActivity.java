/*
 * Shows the receiving side of a content transfer. On creation it builds a per-category progress
 * list from the injected RestoreDetails, shows the free space that will be left after the
 * transfer, starts the transfer on the target path and registers an observer with the service
 * wrapper. The observer's callbacks refresh the categories, the progress bar and the
 * remaining-time summary through runOnUiThread. A "transfer.complete" status switches the screen
 * to its finished state and opens the summary activity. Cancelling goes through a confirmation
 * dialog, ends the transfer on a worker thread, then navigates based on a resource flag and the
 * cloud login state.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.ClientProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetails;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.bridato.syncdrive.android.ui.p2p.adapters.ProgressAdapter;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import javax.inject.Inject;

public class ClientTransferringActivity extends MctBaseActivity
{
    /**
     * Hidden while the transfer runs and shown once setTransferState(false) is called;
     * buttonContainer always takes the opposite visibility.
     */
    private View progressContainer;
    private View buttonContainer;
    ProgressBar progressBar;
    Button cancelButton;
    TextView statusText;
    private TextView sizeText;
    TextView summaryText;
    /**
     * Localized suffix placed after the formatted remaining time in the summary line; it is loaded
     * once in onCreate.
     */
    String title;
    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();
    ProgressAdapter adapter;
    /**
     * On completion, a non-null builder is hidden and the field is reset to null.
     */
    NabCustomAlertDialogBuilder dialogBuilder;
    /**
     * One observer instance, so the same object is passed to addClientObserver in onCreate and to
     * removeClientObserver in onDestroy.
     */
    private ClientProgressObserver progressObserver = new MyProgressObserver();

    /**
     * Stays true until the first non-messages progress update has slept once. onCreate overwrites
     * it from a boolean resource, so when that resource is false no update is ever delayed.
     */
    boolean waitBeforeRetry = true;
    /**
     * How long the first progress update sleeps. The sleep blocks whichever thread delivers
     * onProgress.
     */
    private final int timeoutMillis = 5000;
    
    /**
     * Injected fields read from onCreate onward; mRestoreDetails is the shared source of
     * categories, byte counts and time estimates for every progress update.
     */
    @Inject
    MobileContentTransferServiceWrapper mobileContentTransferServiceWrapper;
    @Inject
    FileFactory mFileFactory;
    @Inject
    RestoreDetails mRestoreDetails;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    PreferenceManager mPreferenceManager;

    private ImageView helpImage;
    
    @Override
    protected final Object getLogTag()
    {
        return "MCT_TransferProgressTarget";
    }
    
    /**
     * The order matters here: views are looked up before setTransferState touches them, and the
     * observer is added last, once the adapter and views exist for its callbacks to update.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_client_transferring);
        setActionBarTitleRes(R.string.transferring_title);
        title = getString(R.string.time_remaining_suffix);
        
        // The adapter starts from the categories known at creation. onCategoryChanged replaces
        // them as the transfer moves on.
        adapter = new ProgressAdapter(mRestoreDetails.getCategories(), this, new ProgressAdapter.Callback()
        {
            @Override
            public final int getItemCategory(String type)
            {
                return getSyncTypeIconRes(type);
            }

            @Override
            public final int getIconResource()
            {
                return R.drawable.ic_category;
            }

            @Override
            public final int getDefaultIconResource()
            {
                return R.drawable.ic_category_default;
            }
            
            @Override
            public final int getEmptyIconResource()
            {
                return R.drawable.ic_category_empty;
            }

            @Override
            public final String getItemTitle(String type)
            {
                final String label = getSyncTypeLabel(type, false);
                // Only the "contacts.sync" type gets the extra suffix: a label X becomes X, a
                // space, then the suffix. Every other type returns the bare label.
                return "contacts.sync".equals(type) ? (label + " " + getString(R.string.contacts_category_suffix)) : label; 
            }
        });
        
        statusText = (TextView) findViewById(R.id.status_text);
        summaryText = (TextView) findViewById(R.id.summary_text);
        progressContainer = findViewById(R.id.progress_container);
        // Starts hidden; the setTransferState(true) call further down keeps it hidden until
        // completion.
        progressContainer.setVisibility(View.INVISIBLE);
        buttonContainer = findViewById(R.id.button_container);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        sizeText = (TextView)findViewById(R.id.size_text);
        ListView listView = (ListView)findViewById(R.id.category_list);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        // A click does not cancel anything directly. It shows a warning dialog whose positive
        // button does the cancel, while the negative button has no listener and just closes the
        // dialog.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogDetails details = new DialogDetails(ClientTransferringActivity.this, DialogDetails.MessageType.WARNING,
                        getString(R.string.cancel_transfer_title), getString(R.string.cancel_transfer_message),
                        getString(R.string.cancel_transfer_positive), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                Toast.makeText(ClientTransferringActivity.this, getString(R.string.cancel_transfer_toast), Toast.LENGTH_SHORT).show();
                                // Disabled at once, so the confirmation dialog cannot be reopened
                                // to start a second cancel thread.
                                cancelButton.setEnabled(false);
                                // Read on the UI thread before the worker starts; this final copy
                                // later picks the navigation target.
                                final boolean loggedIn = mPreferenceManager.isLoggedInToCloud();
                                mLog.debug("MCT_TransferProgressTarget".toString(), "isLoggedInToCloud: %b", loggedIn);
                                // finish() cancels the restore off the UI thread. All navigation
                                // afterwards is posted back to the UI thread.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Blocks the worker until it returns, so the navigation
                                        // below happens only after the transfer has been finished.
                                        mobileContentTransfer.finish();
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // There are three outcomes. The exit broadcast is
                                                // sent when the resource flag is set. Otherwise, if
                                                // the user is not logged in, the app's launcher
                                                // entry is relaunched; if logged in, the main menu
                                                // opens. The last two outcomes also finish this
                                                // activity.
                                                if (getResources().getBoolean(R.bool.exit_app_on_cancel))
                                                {
                                                	runOnUiThread(new Runnable() {

                        								@Override
                        								public void run() {
                        									SyncDrive.sendExitBroadcast(getApplicationContext());
                        								}
                        							});
                                                }
                                                else if (!loggedIn)
                                                {
                                                    Intent launchIntent = getPackageManager()
                                                            .getLaunchIntentForPackage(getApplicationContext().getPackageName());
                                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                    // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                    // launcher activity in the task and clears the
                                                    // activities above it, rather than stacking a new
                                                    // one.
                                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(launchIntent);
                                                    finish();
                                                }
                                                else
                                                {
                                                    Intent intentToHomePage = new Intent(getApplicationContext(), MainMenuActivity.class);
                                                    // SINGLE_TOP alone reuses the menu only if it is
                                                    // already at the top of the task; otherwise a new
                                                    // instance is pushed.
                                                    intentToHomePage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intentToHomePage);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }, getString(R.string.cancel_transfer_negative), null);
                AlertDialog dialog = mDialogFactory.createDialog(details);
                // Ties the dialog to this screen as its owner.
                dialog.setOwnerActivity(ClientTransferringActivity.this);
                dialog.show();
            }
        });
        
        // Taken from resources, so the one-time delay of the first progress update can be turned
        // off per build.
        waitBeforeRetry = getResources().getBoolean(R.bool.wait_before_first_update);
        helpImage = (ImageView)findViewById(R.id.help_image);
        // Shows a help dialog that closes itself after ten seconds unless the user closes it
        // first.
        helpImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogDetails details = new DialogDetails(ClientTransferringActivity.this, DialogDetails.MessageType.WARNING,
                        getString(R.string.help_dialog_title), getString(R.string.help_dialog_message),
                        getString(R.string.help_dialog_button), null);
                AlertDialog dlg = mDialogFactory.createDialog(details);
                dlg.setOwnerActivity(ClientTransferringActivity.this);
                dlg.show();
                // The click runs on the UI thread, so this Handler posts its delayed dismiss to
                // the UI looper.
                final Handler h = new Handler();
                final AlertDialog dlgFinal = dlg;
                final Runnable hideLandscapeAdvice = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Any exception from dismiss is swallowed, for example when the window
                            // is already gone.
                            dlgFinal.dismiss();
                        }
                        catch (Exception e)
                        {
                            // intentionally empty
                        }
                    }
                };
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Any dismissal, manual or timed, removes the pending auto-dismiss, so the
                        // delayed runnable never runs against a closed dialog.
                        h.removeCallbacks(hideLandscapeAdvice);
                    }
                });
                // the help dialog closes itself after ten seconds
                h.postDelayed(hideLandscapeAdvice, 10000L);
            }
        });
        
        listView.setAdapter(adapter);
        
        String uri = mobileContentTransfer.getTargetPath();
        if (!TextUtils.isEmpty(uri))
        {
            // This is the free space on the target minus the restore's total bytes, clamped at
            // zero. For example, 5,000,000 bytes free and a 7,000,000-byte total shows 0, while
            // 9,000,000 bytes free shows 2,000,000, formatted.
            long availableSpace = mobileContentTransferUtils.getAvailableSpace(mFileFactory.create(uri))
                    - mRestoreDetails.getTotalBytes();
            if (availableSpace <= 0)
            {
                availableSpace = 0;
            }
            String availableSpaceStr = mobileContentTransferUtils.formatBytes(availableSpace);
            sizeText.setText(availableSpaceStr);
        }
        // Puts the screen in its running state: progress container hidden, buttons shown and
        // cancel enabled.
        setTransferState(true);
        
        // The transfer starts only when the target path is non-empty. That same getTargetPath
        // result is passed as the service name, together with a 1000L argument.
        String svcName = mobileContentTransfer.getTargetPath();
        if (!TextUtils.isEmpty(svcName))
        {
        	// The label is a localized string only when the base class device check is true;
        	// otherwise it is empty.
        	String deviceLabel = isAmazonDevice() ? getString(R.string.transfer_device_label) : "";
            mobileContentTransfer.start(svcName, deviceLabel, 1000L);
        }
        // The observer is added after start() has been called.
        mobileContentTransferServiceWrapper.addClientObserver(progressObserver);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the add at the end of onCreate, so callbacks stop reaching this destroyed
        // activity's views.
        mobileContentTransferServiceWrapper.removeClientObserver(progressObserver);
    }
    
    /**
     * Because super is never called, back never closes this screen; the cancel dialog is the way
     * out while the transfer runs.
     */
    @Override
    public void onBackPressed()
    {
        // Disabling back button on the screen
    }

    /**
     * Switches between the running (true) and finished (false) layouts; only the finished state
     * changes the action bar title.
     */
    private void setTransferState(boolean inProgress)
    {
        progressContainer.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
        buttonContainer.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
        cancelButton.setEnabled(inProgress);
        if (!inProgress)
        {
            setActionBarTitleRes(R.string.transfer_complete_title);
        }
    }
    
    /**
     * Synchronized on the activity, so concurrent observer callbacks compute one update at a time.
     * Reads from mRestoreDetails happen on the caller's thread, and only the view changes are
     * posted to the UI thread. Nothing updates until both completed and total bytes are positive.
     */
    private synchronized void updateProgress(String type)
    {
        final String syncTypeText = getString(R.string.transferring_category_format, getSyncTypeLabel(type, false));
        final long estimatedMillis = mRestoreDetails.getEstimatedRemainingMillis();
        final long totalBytes = mRestoreDetails.getTotalBytes();
        final long completedBytes = mRestoreDetails.getCompletedBytes();
        if (completedBytes > 0 && totalBytes > 0)
        {
            int totalKBs = 0;
            int completedKBs = 0;
            // the progress bar takes ints, so large totals are scaled down to kilobytes
            if (totalBytes > Integer.MAX_VALUE)
            {
                totalKBs = (int) (totalBytes / 1024L);
                completedKBs = (int) (completedBytes / 1024L);
            }
            else
            {
                totalKBs = (int) totalBytes;
                completedKBs = (int) completedBytes;
            }
            // Final copies are needed for capture by the anonymous runnable.
            final int finalTotalKBs = totalKBs;
            final int finalCompletedKBs = completedKBs;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The summary line is rewritten only when a positive estimate exists;
                    // otherwise the previous text stays.
                    if (estimatedMillis > 0)
                    {
                        if (ClientTransferringActivity.this.getResources().getBoolean(R.bool.show_file_count))
                        {
                            ItemCategory[] categories = mRestoreDetails.getCategories();
                            long all = 0L;
                            long processed = 0L;
                            // Sums file counts over all categories. For example, categories with
                            // 10 total and 4 completed files and 5 total and 5 completed files
                            // give " 9/15".
                            for (ItemCategory cat : categories)
                            {
                                all += cat.getTotalFiles();
                                processed += cat.getCompletedFiles();
                            }
                            String fileTransferring = " "+processed+"/"+all;
                            summaryText.setText(mobileContentTransferUtils.formatDuration(estimatedMillis) + " " + title + fileTransferring);
                        }
                        else
                        {
                            summaryText.setText(mobileContentTransferUtils.formatDuration(estimatedMillis) + " " + title);
                        }
                    }
                    statusText.setText(syncTypeText);
                    // After scaling, completedKBs can be 0, for example 500 completed bytes of a
                    // multi-gigabyte total. In that case the bar keeps its previous progress.
                    if (finalTotalKBs > 0)
                    {
                        progressBar.setMax(finalTotalKBs);
                    }
                    if (finalCompletedKBs > 0)
                    {
                        progressBar.setProgress(finalCompletedKBs);
                    }
                }
            });
        }
    }    
    
    /**
     * Receives the service wrapper's callbacks. View work goes through runOnUiThread, while the
     * one-time sleep and the synchronized computation in onProgress run on the delivering thread.
     */
    private class MyProgressObserver implements ClientProgressObserver
    {

        @Override
        public final void onStatus(String message)
        {
            // Only the exact "transfer.complete" message acts; any other status text is ignored.
            if ("transfer.complete".equals(message))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setTransferState(false);
                        // Posted through the handler, so the bar and status text are set after the
                        // current UI task, which starts the summary activity right below.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogBuilder != null) {
                                    dialogBuilder.hide();
                                    dialogBuilder = null;
                                }
                                // A max of 1 with progress set to that max shows a full bar,
                                // whatever byte counts were seen before.
                                progressBar.setMax(1);
                                progressBar.setProgress(progressBar.getMax());
                                statusText
                                        .setText(getString(R.string.transfer_complete_status));
                            }
                        });
                        startActivityOfClass(ClientContentTransferSummaryActivity.class);
                    }
                });
            }
        }

        @Override
        public final void onCategoryChanged()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-reads the categories into the adapter. onRestoreStarted,
                    // onTransferStarted and onProgress all lead here.
                    adapter.setCategories(mRestoreDetails.getCategories());
                }
            });
        }
        
        @Override
        public final void onRestoreStarted()
        {
            onCategoryChanged();
        }

        @Override
        public final void onProgress(String type)
        {
            // Progress for "messages.sync" skips the bar and summary update but still refreshes
            // the categories below.
            if (!type.equals("messages.sync"))
            {
                // the first progress update is delayed once
                if (waitBeforeRetry)
                {
                    try
                    {
                        // Sleeps the callback thread once. waitBeforeRetry is cleared whether the
                        // sleep completes or throws, so later updates go straight to
                        // updateProgress.
                        Thread.sleep(timeoutMillis);
                        waitBeforeRetry = false;
                    }
                    catch (Exception e)
                    {
                        waitBeforeRetry = false;
                        e.printStackTrace();
                    }
                }
                ClientTransferringActivity.this.updateProgress(type);
            }
            onCategoryChanged();
        }

        @Override
        public final void onTransferStarted()
        {
            onCategoryChanged();
        }

    }
    
}
