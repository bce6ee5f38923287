/*
 * Lists the contact changes recorded for one rollback day and lets the user undo back to that day.
 * onCreate reads the raw change lists. SingleListTask then parses them in prepareView off the UI
 * thread and builds the sectioned list in initiateView. Confirming undo starts a chain of service
 * calls through onNabCallSuccess: ROLLBACK, then a forced full SYNCHRONIZE with callType
 * "history", then SNAPSHOT, which opens the contact history screen. A failed call at any step
 * dismisses the progress dialog and shows an error dialog.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.adapters.SeparatedListAdapter;
import com.bridato.syncdrive.android.ui.nab.adapters.SnapshotAdapter;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.DetailedHistoryItemObject;
import com.bridato.syncdrive.android.ui.nab.util.DetailedHistoryListItemContainer;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.ListItemInterface;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.pulltoRefresh.indexable.IndexableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;

public class SnapshotDetails extends BaseActivity
        implements NabResultHandler {

    /**
     * Set in onCreate to the application's package name and sent as a parameter of the SNAPSHOT
     * call.
     */
    public String PACKAGE_NAME;

    /**
     * Chooses what a successful SYNCHRONIZE leads to: "history" requests a SNAPSHOT, and "dedupe"
     * runs or finishes the dedupe path. It stays null until a ROLLBACK succeeds.
     */
    private String callType;

    /**
     * In dedupe mode, true makes the next SYNCHRONIZE success issue DEDUPE and clear the flag.
     * False opens the clean-up details screen with dedupeResult.
     */
    private boolean contactsyncflag;

    /**
     * The "dedupeResponse" list from a successful DEDUPE, kept until the following SYNCHRONIZE
     * succeeds and it is handed on in a NabParcellable.
     */
    private List dedupeResult;

    //Need to use it in Error dialog
    ErrorDisplayer errorDisplayer;

    @Inject
    ActivityLauncher mActivityLauncher;

    @Inject
    NabUtil mNabUtil;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    /**
     * The "rollbackday" int extra as text, for example 3 becomes "3". It is used in the title, the
     * undo prompt and the ROLLBACK call.
     */
    String rollbackDay;

    NabSyncServiceHandler syncServiceHandler;

    /**
     * Section header mapped to its items. prepareView fills it off the UI thread, and initiateView
     * reads it afterwards when it builds the adapter.
     */
    Map<String, ArrayList<DetailedHistoryItemObject>> sortedContacts;

    /**
     * Copied from UndoUtil in onCreate. When true, the rollback uses undoDay instead of
     * rollbackDay and the undo flags are cleared on SNAPSHOT.
     */
    boolean undoClicked = false;

    String undoDay;

    private final static String TAG = SnapshotDetails.class.getSimpleName();

    CustomAlertDialog alertDialog;

    TransparentProgressDialog transparentProgressDialog;

    /**
     * Each inner list holds the change strings of one contact. A string containing "DISP_NAME"
     * supplies the name, and all others become detail lines.
     */
    List<? extends List> dispContacts = new ArrayList<List>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapshot_details);
        dispContacts = mNabUtil.getContactChanges();
        syncServiceHandler = mNabSyncServiceHandlerFactory
                .newNabSyncServiceHandler(SnapshotDetails.this);
        transparentProgressDialog = new TransparentProgressDialog(this);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // Bundle.getInt yields 0 when the key is absent, so a missing extra becomes "0" rather
        // than failing.
        rollbackDay = String.valueOf(getIntent().getExtras().getInt("rollbackday"));
        UndoUtil.setUndoDate(rollbackDay);
        String title;
        // Only exactly "1" takes the singular label; every other value, including "0", uses the
        // plural form.
        if (rollbackDay.equals("1")) {
            title = String.format(getResources().getString(
                    R.string.action_bar_label_Contact_history_day_singular), rollbackDay);
        } else {
            title = String.format(getResources().getString(
                    R.string.action_bar_label_Contact_history_day_plural), rollbackDay);
        }
        final ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setLogo(R.drawable.transparent_icon);
            actBar.setTitle(title);
        }
        undoClicked = UndoUtil.isUndoRequest();
        // A pending undo request starts the rollback right away with day "-1", while the list
        // still loads in the background.
        if (undoClicked) {
            undoDay = "-1";
            applyRollback();
        }
        // Parsing runs in the task's background step and the list is attached in its UI step, so
        // initiateView always sees the finished map.
        new SingleListTask(this, mLog).execute();
    }

    final void prepareView() {

        DetailedHistoryListItemContainer container = new DetailedHistoryListItemContainer();

        if (!dispContacts.isEmpty()) {
            DetailedHistoryItemObject item = null;
            // Example: entry ["DISP_NAME Ann", "Phone added"] gives name "Ann" and detail text
            // "\nPhone added". With no DISP_NAME string the name stays "", and with several of
            // them the last one wins.
            for (List entry : dispContacts) {
                String name = "";
                String listItem = "";
                for (Iterator iterator = entry.iterator(); iterator.hasNext();) {

                    String contactChanges = ((String)iterator.next());
                    if (contactChanges.contains("DISP_NAME")) {
                        // replaceAll removes every "DISP_NAME " occurrence; the pattern holds no
                        // regex metacharacters, so it matches literally.
                        name = decodeString(contactChanges.replaceAll("DISP_NAME" + " ", ""));
                    } else {
                        // The whole accumulated text is decoded again for each line, so earlier
                        // lines pass through decodeString once more.
                        listItem = decodeString(listItem + "\n" + contactChanges);
                    }
                }
                item = new DetailedHistoryItemObject(name, listItem);
                container.addData(item);
            }
        }
        sortedContacts = container.getSortedData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.snapshot_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The undo item first asks for confirmation. Every other item, such as home, goes to the
        // base class.
        if (item.getItemId() == R.id.menu_undo) {
            displayAlertDialogue();
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    final void initiateView() {

        IndexableListView lv = (IndexableListView)findViewById(R.id.snapshot_list);

        // Called from the task's UI step, after prepareView has set sortedContacts.
        SeparatedListAdapter madapter = makeAdapter(sortedContacts);

        lv.setAdapter(madapter);
        Button undobtn = (Button)findViewById(R.id.undo_button);
        undobtn.setVisibility(View.GONE);

        lv.setFastScrollEnabled(true);
    }

    /**
     * Adds one SnapshotAdapter section per map key in the map's iteration order and holds back the
     * "#" key until the end. Example: keys "#", "A", "B" produce sections A, B, #. An empty map
     * gives an adapter with no sections.
     */
    public<T extends ListItemInterface> SeparatedListAdapter makeAdapter(Map<String, ArrayList<T>> data) {

        Iterator<Entry<String, ArrayList<T>>> keyValues = data.entrySet().iterator();

        Entry<String, ArrayList<T>> entryTemp;

        SeparatedListAdapter mAdapter = new SeparatedListAdapter(SnapshotDetails.this);
        String header = null;
        ArrayList<T> temp = null;
        // the "#" section is added last
        ArrayList<T> hashSection = null;
        while (keyValues.hasNext()) {
            entryTemp = keyValues.next();
            temp = entryTemp.getValue();
            header = entryTemp.getKey();
            if (!header.equals("#")) {
                mAdapter.addSection(header, new SnapshotAdapter(SnapshotDetails.this, temp));
            } else {
                hashSection = temp;
            }
        }
        if (hashSection != null) {
            mAdapter.addSection("#", new SnapshotAdapter(SnapshotDetails.this, hashSection));
        }
        return mAdapter;

    }

    private void displayAlertDialogue() {
        final String undoMessage = String.format(getResources()
                .getString(R.string.undo_request), rollbackDay);
        // Global_3 is the top button and carries the listener that starts the rollback; the
        // Global_14 button gets no listener here.
        launchContactCleanUpDialog(getString(R.string.undo_request_header), undoMessage,
                getString(R.string.Global_3), getString(R.string.Global_14),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transparentProgressDialog.setCancelable(false);
                        transparentProgressDialog.show();
                        applyRollback();

                    }
                });
    }

    /**
     * Shows a non-cancelable progress dialog and sends ROLLBACK with "-1" for a pending undo, or
     * otherwise the screen's day. The progress dialog stays up through the whole call chain until
     * SNAPSHOT, a DEDUPE error or a failure dismisses it.
     */
    final void applyRollback() {
        transparentProgressDialog.setCancelable(false);
        transparentProgressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        if (undoClicked) {
            params.put("rollbackday", undoDay);
        } else {
            params.put("rollbackday", rollbackDay);
        }
        syncServiceHandler.makeServiceCall(NabActions.ROLLBACK, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> data) {

        switch (action) {
        case ROLLBACK: {
            Map<String, Object> params = new HashMap<String, Object>();
            // A forced full sync after the rollback, so the snapshot reflects the rolled-back
            // state.
            params.put("FORCEFULL_SYNC", true);
            // Set before the sync call so that its success is routed to SNAPSHOT.
            callType = "history";
            syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, params);
            break;
        }
        case SYNCHRONIZE:
            if (callType.equals("history")) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("PACKAGE_NAME", PACKAGE_NAME);
                syncServiceHandler.makeServiceCall(NabActions.SNAPSHOT, params);
            } else if (callType.equals("dedupe")) {
                if (contactsyncflag) {
                    syncServiceHandler.makeServiceCall(NabActions.DEDUPE, null);
                    contactsyncflag = false;
                } else {
                    NabParcellable parcellable = new NabParcellable();
                    parcellable.setData(dedupeResult);
                    mActivityLauncher.launchContactsCleanUpDetails(SnapshotDetails.this,
                            parcellable);
                }
            }
            break;

        case DEDUPE:
            // A missing map or missing "dedupeResponse" ends the chain: the progress dialog closes
            // and an error dialog appears whose OK button goes back.
            if (data != null && data.get("dedupeResponse") != null) {
                dedupeResult = (List) data.get("dedupeResponse");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("FORCEFULL_SYNC", true);
                syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, params);
            } else {
                mDialogFactory.dismissDialog(this, transparentProgressDialog);
                launchContactCleanUpDialog(getString(R.string.nab_dedupe_error_dialog_title),
                        getString(R.string.nab_dedupe_error_dialog_message),
                        getString(R.string.str_nab_ok), null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
            }
            break;

        case SNAPSHOT:
            // The chain ends here, so the progress dialog is closed before the history screen
            // opens.
            mDialogFactory.dismissDialog(this, transparentProgressDialog);
            // after an undo succeeded, clear the undo flags
            if (undoClicked) {
                UndoUtil.setUndoRequest(false);
                UndoUtil.setShowUndoButton(false);
            } else {
                UndoUtil.setShowUndoButton(true);
            }

            // The data map must be non-null and writable here; the added flag travels to the
            // history screen.
            data.put("display_undo_toast", true);
            mActivityLauncher.launchContactHistoryActivity(this, data);
            break;
        default:
            break;
        }
    }

    @Override
    public void onNabCallFail(NabException nabException) {
        mDialogFactory.dismissDialog(this, transparentProgressDialog);
        // The displayer is created before the runnable is queued because ErrorDialogRunnable reads
        // this field when it runs.
        errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);
        runOnUiThread(new ErrorDialogRunnable(this, nabException));
    }

    private void launchContactCleanUpDialog(String title, String message, String topbuttonText, String bottombuttonText,
            DialogInterface.OnClickListener listener) {
        // The listener is attached to the top button and the bottom button has none.
        DialogDetails details = new DialogDetails(this,
                MessageType.INFORMATION, title, message, topbuttonText,
                listener, bottombuttonText, null);
        details.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();

            }
        });

        alertDialog = mDialogFactory.createDialog(details);
        // The dialog cannot be cancelled, so one of its buttons has to be pressed; the dismiss
        // listener also cancels it.
        alertDialog.setCancelable(false);
        alertDialog.setOwnerActivity(SnapshotDetails.this);
        alertDialog.show();
    }

    /**
     * Decodes escaped text into UTF-8. A backslash makes the next character literal, and "="
     * followed by two hex digits becomes that byte. Any other character keeps only its low 8 bits.
     * Example: "caf=C3=A9" gives the bytes 63 61 66 C3 A9, which is "café". The output never has
     * more bytes than the input has characters, which is why the buffer uses the input length.
     */
    private String decodeString(String inString) {
        byte[] bytes = new byte[inString.length()];
        byte b;
        int i = 0, j = 0;
        while (i < inString.length()) {
            b = (byte)inString.charAt(i);
            // A backslash as the last character is not an escape and is kept as a plain byte.
            if (b == '\\' && i < inString.length() - 1) {
                b = (byte)inString.charAt(++i);
            } else {
                if (b == '=') {
                    // An "=" without two hex digits after it throws
                    // StringIndexOutOfBoundsException or NumberFormatException, and this method
                    // does not catch either.
                    b = (byte)Integer.valueOf(inString.substring(i + 1, i + 3), 16).intValue();
                    i += 2;
                }
            }
            bytes[j++] = b;
            i++;
        }
        try {
            inString = new String(bytes, 0, j, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the undecoded input is returned.
            mLog.e(TAG, "Error Decoding the String %s", inString);
        }
        return inString;
    }

    /**
     * Builds the change list in executeInBackground and attaches the adapter in executeOnUiThread.
     */
    private class SingleListTask extends TaskDelegator<Void, Void, Void> {

        public SingleListTask(Activity activity, Log mLog) {
            super(activity, mLog);
        }

        @Override
        protected Void executeInBackground() {
            prepareView();
            return null;
        }

        @Override
        protected void executeOnUiThread(Void result) {
            initiateView();
        }

    }
}
