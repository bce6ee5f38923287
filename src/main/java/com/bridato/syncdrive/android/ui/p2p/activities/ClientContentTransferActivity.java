/*
 * Builds the screen where the user picks which content categories to receive in a content
 * transfer, shows the total size, ETA and space left, and then starts the transfer. onCreate
 * prepares the download folder and a byte limit that applies only on whitelisted Wi-Fi. It then
 * calls setupSpinner before populateSelections, because the latter reads categoryIds, the spinner
 * position and sortOrder. Toggling a row writes its sync status to dbHandler, and refreshTotals
 * recomputes the figures and whether starting is allowed. Starting goes through onStartClicked,
 * which may first open a warning activity for result. applyChanges then writes the choices to
 * dbHandler and mRestoreDetails on a worker thread and opens ClientTransferringActivity.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.DataCollectionPopulator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.DbHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.MediaTransferableCategory;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetails;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.adapters.ContentSelectionAdapter;
import com.bridato.syncdrive.android.ui.p2p.adapters.ContentSelectionAdapter$OnItemListener;
import com.minonia.mct.sdk.content.extraction.Constants;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ClientContentTransferActivity extends MctBaseActivity implements Constants {

    final String logTag = ClientContentTransferActivity.class.getSimpleName();

    @Inject
    DbHandler dbHandler;

    @Inject
    DataStorage dataStorage;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    FileFactory mFileFactory;

    @Inject
    RestoreDetails mRestoreDetails;

    private boolean featureEnabled;

    private Button startButton;
    private ImageView infoButton;
    private TextView remainingSpaceView;
    private TextView etaView;
    private TextView requiredSizeView;
    ContentSelectionAdapter selectionAdapter;

    /**
     * Byte limit on the total selected size; zero means refreshTotals applies no limit.
     */
    private long transferLimit = 0;
    private boolean hasNonTransferrable = false;
    /**
     * Set once the user has seen the non-transferrable contacts warning, so onStartClicked skips
     * it.
     */
    boolean limitAcknowledged = false;
    /**
     * Mirrors the checked state of the "contacts.sync" row; it starts true so the warning check
     * holds before any toggle.
     */
    boolean contactsSelected = true;

    ListView contentList;
    Spinner categorySpinner;
    int[] categoryIds;
    List<String> sortOrder;

    @Inject
    RoutersList mRoutersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDataCollectionWifiSettings();

        setActionBarTitleRes(R.string.mm);

        featureEnabled = getResources().getBoolean(R.bool.aD);

        // Make a folder for storing data
        String restoreFolderName = isAmazonDevice() ? getString(R.string.ma) : "";
        // Falls back to a resource string whenever the first choice is empty.
        if (restoreFolderName.length() == 0) {
            restoreFolderName = getResources().getString(R.string.lX);
        }
        // The folder path is the download root plus the chosen name; mkdirs creates missing
        // parents, and its result is not checked.
        File downloadFolder = mFileFactory.createFile(dataStorage.getDownloadRootFile(logTag)
                + "/" + restoreFolderName);
        downloadFolder.mkdirs();

        mobileContentTransfer.setDownloadPath(downloadFolder.getAbsolutePath());

        setContentView(R.layout.aI);

        // The resource holds megabytes and is converted to bytes next. The field is long, so the
        // product cannot overflow int; for example, 100 gives 104857600 bytes.
        transferLimit = getResources().getInteger(R.integer.j); // Max MB transfer
        mLog.debug(logTag, "Transfer limit is " + String.valueOf(transferLimit) + " MB");
        transferLimit = transferLimit * 1024 * 1024; // Convert to bytes
        // The Wi-Fi check runs only when a positive limit is configured. A null WifiInfo keeps the
        // limit, and an SSID not on mRoutersList sets it to 0, which removes it.
        if (transferLimit > 0) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                String ssid = wifiInfo.getSSID();
                mLog.debug(logTag, "SSID is " + ssid);

                if (!mRoutersList.isWhitelisted(ssid)) {
                    transferLimit = 0;
                    mLog.debug(logTag, "SSID is not in the whitelist, transfer has no limit");
                } else {
                    mLog.debug(logTag, "SSID is in the whitelist applying limit");
                }
            }
        }

        remainingSpaceView = (TextView) findViewById(R.id.jF);
        etaView = (TextView) findViewById(R.id.ez);
        requiredSizeView = (TextView) findViewById(R.id.mo);

        startButton = (Button) findViewById(R.id.mn);

        // With the feature enabled, starting comes from the options menu. The button stays in the
        // layout but is hidden and shrunk to 1 px high, so refreshTotals can still enable it.
        if (featureEnabled) {
            startButton.setVisibility(View.INVISIBLE);
            startButton.setHeight(1);
        } else {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStartClicked();
                }
            });
        }

        infoButton = (ImageView) findViewById(R.id.fM);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = getString(R.string.kW);
                String body = getString(R.string.kV);
                String dismiss = getString(R.string.ni);

                DialogDetails details = new DialogDetails(ClientContentTransferActivity.this,
                        DialogDetails.MessageType.WARNING, title, body, dismiss, null);
                final AlertDialog dialog =
                        mDialogFactory.createDialog(details);
                dialog.setOwnerActivity(ClientContentTransferActivity.this);
                dialog.show();

                // The info dialog closes by itself after 10000 ms. The dismiss listener removes
                // the pending runnable, so a manual dismissal cancels that timer.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                };

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });

                handler.postDelayed(runnable, 10000);
            }
        });

        contentList = (ListView) findViewById(R.id.cV);
        setupSpinner();
        // sortOrder must be set before populateSelections, because the comparator used there reads
        // it.
        String[] sorts = getResources().getStringArray(R.array.h);
        sortOrder = Arrays.asList(sorts);
        populateSelections();

        // From KitKat on, this asks the user to make this app the default SMS app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent defaultIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            defaultIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    getApplicationContext().getPackageName());
            startActivity(defaultIntent);
        }
        // Seeds the data collection with the media categories for category id 0 and the current
        // sync counts.
        DataCollectionPopulator dcp = new DataCollectionPopulator(dataCollectionWrapper.getDataCollection(), mLog);
        dcp.populate(dbHandler.getMediaCategories(0), dbHandler.getSyncCounts().entrySet());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // This request code matches the one sent in onStartClicked. Only RESULT_OK from the
            // warning screen goes on to applyChanges; any other result leaves the user on this
            // screen.
            case 53271:

                if (resultCode == RESULT_OK) {
                    applyChanges();
                }

                break;

            default:

                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void setupSpinner() {
        // categoryIds is filled from a typed array, with index i matching spinner position i. An
        // entry that is not an int becomes -1, and recycle returns the array once it has been
        // read.
        TypedArray ta = getResources().obtainTypedArray(R.array.g);
        categoryIds = new int[ta.length()];
        for (int i = 0; i < categoryIds.length; i++) {
            categoryIds[i] = ta.getInt(i, -1);
        }
        ta.recycle();

        categorySpinner = (Spinner) findViewById(R.id.y);
        // The spinner starts at the position given by an integer resource, and that position must
        // be a valid index into categoryIds.
        categorySpinner.setSelection(getResources().getInteger(R.integer.e));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProgressDialogRes(R.string.kE);
                // The new thread only posts its work back to the UI thread. The DB query and
                // adapter updates therefore still run on the UI thread, after the progress dialog
                // has been shown.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                dismissProgressDialog();

                                int categoryId =
                                        categoryIds[categorySpinner.getSelectedItemPosition()];

                                // Stores the chosen category id before re-querying, so the data
                                // collection matches the counts shown.
                                dataCollectionWrapper.getDataCollection().getMediaSettings().setCategoryId(categoryId);
                                List<MediaTransferableCategory> candidatesList = dbHandler.getMediaCategories(categoryId);
                                for (MediaTransferableCategory candidate : candidatesList) {
                                    // Rows are matched by category name. Names with no row, and
                                    // summary rows, are left unchanged; other rows get the new
                                    // count and byte size.
                                    MctSelection item = selectionAdapter.findItemByKey(candidate.getName());
                                    if (null != item) {
                                        if (!item.isSummary()) {
                                            item.setType(candidate.getCount());
                                            item.setSize(candidate.getSizeInBytes());
                                        }
                                    }
                                }

                                // Setting the adapter again redraws the list with the updated
                                // values before the totals are refreshed.
                                contentList.setAdapter(selectionAdapter);
                                refreshTotals();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populateSelections() {

        // Reset because the adapter is rebuilt from scratch and the flag is set again only if a
        // summary row is added.
        hasNonTransferrable = false;

        selectionAdapter = new ContentSelectionAdapter(this,
                new ContentSelectionAdapter$OnItemListener() {

                    @Override
                    public void onItemToggled(MctSelection item) {

                        // Summary rows cannot be toggled. Other rows store "pending" when checked
                        // and "na" when not, and the totals are then recomputed.
                        if (!item.isSummary()) {
                            item.setChecked(item.isChecked());
                            dbHandler.setSyncStatus(item.getKey(), item.isChecked() ? "pending" : "na");
                            refreshTotals();
                            // Store check value of contacts also
                            if(item.getKey().equals("contacts.sync")){
                                contactsSelected = item.isChecked();
                            }
                        }
                    }

                    @Override
                    public void onHeaderClicked() {
                        // Clicking the header counts as seeing the warning, so a later start goes
                        // straight to applyChanges.
                        limitAcknowledged = true;
                        showWarningActivity2(getString(R.string.lA), getString(R.string.lB));
                    }
                }, 0);

        // "sms" and "mms" counts get no rows of their own. They are summed into one
        // "messages.sync" row after the loop; for example, 10 sms and 3 mms give one row with 13.
        int smsCount = 0;
        for (Map.Entry<String, Integer> entry : dbHandler.getSyncCounts().entrySet()) {

            if (!entry.getKey().equals("sms")
                    && !entry.getKey().equals("mms")) {

                // This key is skipped here because its row is built from mobileContentTransfer's
                // own count, right after the contacts row.
                if (!entry.getKey().equals("contacts.sync.nonTransferrable")) {

                    // Every sync-type row gets the same fixed size of 4194304 bytes, and its size
                    // summary is built from that value.
                    selectionAdapter.add(new MctSelection(entry.getKey(),
                            getSyncTypeLabel(entry.getKey(), true),
                            entry.getValue(), 4194304L, true,
                            getSyncTypeIconRes(entry.getKey()),
                            buildSizeSummary(4194304L)));

                    // A summary row for non-transferrable contacts is added only after the
                    // contacts row, when that count is positive and the boolean resource allows
                    // it. It carries size 0, and the flag it sets drives the warning in
                    // onStartClicked.
                    if (entry.getKey().equals("contacts.sync")
                            && mobileContentTransfer.getNonTransferrableContactsCount() > 0
                            && getResources().getBoolean(R.bool.af)) {
                        MctSelection nonTransferrableSelection = new MctSelection("contacts.sync.nonTransferrable",
                                getSyncTypeLabel("contacts.sync.nonTransferrable", true),
                                mobileContentTransfer.getNonTransferrableContactsCount(), 0,
                                true, getSyncTypeIconRes("contacts.sync.nonTransferrable"));
                        nonTransferrableSelection.setSummary(true);
                        selectionAdapter.add(nonTransferrableSelection);
                        hasNonTransferrable = true;
                    }
                }

            } else {

                smsCount += entry.getValue();
            }
        }

        if (smsCount > 0) {

            selectionAdapter.add(new MctSelection("messages.sync",
                    getSyncTypeLabel("messages.sync", true), smsCount,
                    4194304L, true,
                    getSyncTypeIconRes("messages.sync"),
                    buildSizeSummary(4194304L)));
        }

        // Reads the spinner's current position, so setupSpinner must have filled categoryIds
        // first.
        int categoryId = categoryIds[categorySpinner.getSelectedItemPosition()];

        dataCollectionWrapper.getDataCollection().getMediaSettings().setCategoryId(categoryId);

        for (MediaTransferableCategory category : dbHandler.getMediaCategories(categoryId)) {

            selectionAdapter.add(new MctSelection(category.getName(),
                    getSyncTypeLabel(category.getName(), true),
                    category.getCount(),
                    category.getSizeInBytes(), true,
                    getSyncTypeIconRes(category.getName()),
                    buildSizeSummary(category.getSizeInBytes())));
        }

        // Orders all rows by sortOrder; keys missing from that list end up first.
        selectionAdapter.sort(new ClientContentTransferActivity$MctSelectionSortComparator(this));
        contentList.setAdapter(selectionAdapter);
        refreshTotals();
    }

    private boolean canTransfer = true;

    final void refreshTotals() {
        long totalSize = selectionAdapter.getTotalSize();
        String requiredSizeString = MobileContentTransferUtils.formatBytes(totalSize);
        mLog.debug(logTag, "Required Size: %s, %db", requiredSizeString, totalSize);

        // Setting the total bytes here also overwrites the per-row value left by buildSizeSummary,
        // so the ETA below reflects the whole selection.
        mRestoreDetails.setTotalBytes(totalSize);
        mLog.debug(logTag, "Eta: %d, bytesPerSecond: %d",
                mRestoreDetails.getEstimatedRemainingMillis(), mRestoreDetails.getBandwidth());

        etaView.setText(mobileContentTransferUtils.formatDuration(mRestoreDetails
                .getEstimatedRemainingMillis()));
        requiredSizeView.setText(requiredSizeString);

        // Remaining space is free space at the download root minus the selected total. The display
        // clamps it at 0; for example, 500 MB free and 600 MB selected shows 0 and blocks
        // starting.
        long remainingSpace = mobileContentTransferUtils.getAvailableSpace(new File(dataStorage.getDownloadRootFile(logTag)))
                - totalSize;
        String remainingString =
                MobileContentTransferUtils.formatBytes(remainingSpace > 0 ? remainingSpace : 0);
        remainingSpaceView.setText(remainingString);

        mLog.debug(logTag, "remainingSpace: %d", remainingSpace);

        // Starting needs at least one selected row and a positive remaining space. When a limit is
        // active, the total must also be at most transferLimit.
        boolean canStart = selectionAdapter.getSelectedCount() > 0 && remainingSpace > 0;

        if (canStart && transferLimit > 0) {
            canStart = totalSize <= transferLimit;
        }

        startButton.setEnabled(canStart);
        // The warning view is shown only when something is selected but starting is blocked.
        findViewById(R.id.eG).setVisibility(canStart || selectionAdapter.getSelectedCount() == 0 ? View.GONE
                : View.VISIBLE);

        // canTransfer caches the last state, and the menu is invalidated only when that state
        // changes, so onPrepareOptionsMenu sees the new value.
        if (canTransfer != canStart) {
            canTransfer = canStart;
            invalidateOptionsMenu();
        }

        // The limit label text is set only when the total is over the limit, using the limit
        // formatted as bytes.
        if (transferLimit > 0 && totalSize > transferLimit) {
            String limitText = getString(R.string.lb, MobileContentTransferUtils.formatBytes(transferLimit));
            TextView limitLabel = (TextView) findViewById(R.id.js);
            limitLabel.setText(limitText);
        }
    }

    /**
     * Returns an "ETA, size" string for one row. As a side effect it sets mRestoreDetails' total
     * bytes to that row's size, and a null or empty duration becomes "1 secs".
     */
    private String buildSizeSummary(long sizeInBytes) {

        String requiredSizeString = MobileContentTransferUtils.formatBytes(sizeInBytes);
        mLog.debug(logTag, "Required Size: %s", requiredSizeString);

        mRestoreDetails.setTotalBytes(sizeInBytes);
        String timeString = mobileContentTransferUtils.formatDuration(mRestoreDetails.getEstimatedRemainingMillis());
        if (null != timeString && timeString.length() > 0) {
            return timeString + ", " + requiredSizeString;
        } else {
            return "1 secs, " + requiredSizeString;
        }
    }

    private void applyChanges() {

        mLog.debug(logTag, "Applying changes to DB");
        showProgressDialogRes(R.string.kN);
        // The selected rows and the category id are read on the UI thread, before the worker
        // thread starts, because the worker must not touch the views.
        final MctSelection[] selections = selectionAdapter.getSelectedItems();
        final int categoryId = categoryIds[categorySpinner.getSelectedItemPosition()];

        new Thread(new Runnable() {

            @Override
            public void run() {

                for (MctSelection item : selections) {

                    // Summary rows are never written to the DB, but checked ones are still added
                    // to mRestoreDetails below.
                    if (!item.isSummary()) {

                        // These three keys are sync types stored with setSyncSelected. Any other
                        // key is treated as a media category and saved under the current category
                        // id.
                        if (item.getKey().equals("messages.sync") || item.getKey().equals("contacts.sync")
                                || item.getKey().equals("calllogs.sync")) {

                            dbHandler.setSyncSelected(item.getKey(),
                                    (item.isChecked()));

                        } else {

                            dbHandler.setMediaSelected(item.getKey(), categoryId,
                                    item.isChecked());
                        }
                    }

                    if (item.isChecked()) {

                        // Each checked row becomes an ItemCategory keyed by its key, holding its
                        // count and byte size, for the restore that follows.
                        mRestoreDetails.putCategory(item.getKey(),
                                new ItemCategory(item.getKey(), item.getType(), 0, 0, item.getSize(), 0));
                    }
                }

                // The restore is filtered by the same key order used to sort the list.
                mRestoreDetails.setCategoryFilter(sortOrder);

                // A second pass turns messages, contacts and call logs on or off in
                // mobileContentTransfer, following the checked state.
                for (MctSelection item : selections) {

                    if (item.getKey().equals("messages.sync")) {
                        mobileContentTransfer.setMessagesEnabled(item.isChecked());
                    } else if (item.getKey().equals("contacts.sync")) {
                        mobileContentTransfer.setContactsEnabled(item.isChecked());
                    } else if (item.getKey().equals("calllogs.sync")) {
                        mobileContentTransfer.setCallLogsEnabled(item.isChecked());
                    }
                }

                // UI work goes back to the UI thread: the progress dialog is dismissed and the
                // next activity is launched only after all the writes above are done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        startActivityOfClass(ClientTransferringActivity.class);
                    }
                });
            }
        }).start();
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_SelectContent";
    }

    /**
     * The menu is inflated only when the feature is enabled; returning false otherwise shows no
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (featureEnabled) {
            getSupportMenuInflater().inflate(R.menu.i, menu);
        } else {
            return false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the start item exists, it mirrors canTransfer. The method returns canTransfer, so the
        // menu is not shown while starting is blocked.
        MenuItem startItem = menu.findItem(R.id.cy);
        if (null != startItem) {
            startItem.setEnabled(canTransfer);
            return canTransfer;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the feature is enabled, any menu item selection is treated as a start request.
        if (featureEnabled) {
            onStartClicked();
        } else {
            return false;
        }

        return true;
    }

    final void onStartClicked() {

        // Need to make sure non-sync contacts is handled.
        if (hasNonTransferrable
                && !limitAcknowledged && contactsSelected) {

            String title = getString(R.string.lA);
            String body = getString(R.string.lB);

            Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
            intent.putExtra("TITLE_FULL", title);
            intent.putExtra("BODY_FULL", body);
            startActivityForResult(intent, 53271);
        } else {
            applyChanges();
        }
    }

    @Override
    public void onBackPressed() {

        return;
    }
}
