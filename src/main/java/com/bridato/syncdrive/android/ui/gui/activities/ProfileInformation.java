/*
 * Collects a first name, a last name and one of the account's phone numbers, then sends them as a
 * profile contact through the sync service handler in two chained calls. onCreate requests the
 * account's numbers; the result fills serverAccountMdns and rebuilds accountMdns, which the
 * spinner adapter shares and which ends with a placeholder entry. Picking the placeholder opens
 * EnterTelephoneNumber, and the number it returns is inserted just before the placeholder.
 * Submitting checks the fields and the number, sends SET_PROFILE_CONTACT and, on its success,
 * SET_PROFILE_VIEW_CONTACT, whose success launches profile setup and closes the screen. A failed
 * call resets the list to the server numbers plus the placeholder and shows an error dialog, and
 * the progress dialog opened before each request is dismissed in these callbacks.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.AccountMdn;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ProfileInformation extends AbstractLauncherActivity
        implements AdapterView.OnItemSelectedListener, NabResultHandler {

    EditText                   firstNameEdit;
    EditText                   lastNameEdit;
    Spinner                    mdnSpinner;
    ProfileInformation$BuddyPhoneAdapter buddyPhoneAdapter;
    NabSyncServiceHandler      nabSyncServiceHandler;
    /**
     * Entries the spinner shows, held by the adapter as the same list: the server numbers, at most
     * one number entered on the child screen, and a trailing "New Phone Number" placeholder once a
     * list result or a failure has arrived.
     */
    ArrayList<AccountMdn>      accountMdns       = new ArrayList<AccountMdn>();
    /**
     * Numbers received from GET_ACCOUNT_MDN_LIST; each non-empty result is appended without
     * clearing, and every rebuild of accountMdns starts from this list.
     */
    ArrayList<AccountMdn>      serverAccountMdns = new ArrayList<AccountMdn>();
    ErrorDisplayer             errorDisplayer;
    private TransparentProgressDialog transparentProgressDialog;

    /**
     * Inject module members needed to perform validations
     */
    @Inject
    protected NabUtil mNabUtil;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    private String tag = ProfileInformation.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_information);
        // Registers this activity as the result handler, so results of makeServiceCall come back
        // through onNabCallSuccess or onNabCallFail; it must exist before the request at the end
        // of onCreate and before any submit.
        nabSyncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        transparentProgressDialog = new TransparentProgressDialog(this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.profile_title);

        firstNameEdit = (EditText) findViewById(R.id.first_name_edit);
        lastNameEdit = (EditText) findViewById(R.id.last_name_edit);
        mdnSpinner = (Spinner) findViewById(R.id.mdn_spinner);
        // The adapter holds accountMdns itself, so the list is changed in place and
        // notifyDataSetChanged is called instead of swapping in a new list.
        buddyPhoneAdapter = new ProfileInformation$BuddyPhoneAdapter(this, this, android.R.layout.simple_spinner_item,
                accountMdns);
        buddyPhoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mdnSpinner.setOnItemSelectedListener(this);
        mdnSpinner.setAdapter(buddyPhoneAdapter);
        // accountMdns is still empty at this point; it is filled when the number list request
        // returns.
        mdnSpinner.setSelection(0);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new ProfileInformation$readProfileAsyncTask(this, mLog).execute();
        }

        Button sendProilebtn = (Button) findViewById(R.id.send_profile_button);

        sendProilebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty name field, or an empty string form of the selected item, shows the
                // incomplete-profile dialog and stops here; the selected number itself is checked
                // in the next branch.
                if (firstNameEdit.getText().length() == 0
                        || lastNameEdit.getText().length() == 0
                        || mdnSpinner.getSelectedItem().toString().length() == 0) {

                    DialogDetails.MessageType msgType = DialogDetails.MessageType.INFORMATION;

                    DialogDetails dialogDetails = new DialogDetails(ProfileInformation.this, msgType,
                            getString(R.string.profile_incomplete_title), getString(R.string.profile_incomplete_message),
                            null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, getString(R.string.dialog_button), null);

                    dialogDetails
                            .setOnDialogStateListener(new CustomAlertDialog.OnDialogStateListener() {

                                @Override
                                public void onDismiss(Activity activity, Dialog dialog) {
                                    // Dismissing the incomplete-profile dialog closes the whole
                                    // screen, not only the dialog, so the entered text is lost.
                                    finish();
                                    return;
                                }

                                @Override
                                public void onCreate(Activity activity, Dialog dialog) {
                                }

                                @Override
                                public void onClick(Activity activity, DialogFactory.ClickTarget target,
                                        String positiveTextVal, String neutralTextVal,
                                        String negativeTextVal, Dialog dialog) {
                                }

                            });

                    CustomAlertDialog dialog = mDialogFactory.createDialog(dialogDetails);
                    // Not cancelable, so the back key or a tap outside does not close it.
                    dialog.setCancelable(false);
                    dialog.setOwnerActivity(ProfileInformation.this);
                    dialog.show();
                    return;
                } else if (!mNabUtil.isValidMdn(getSelectedMdn()
                        .toString().trim())) {
                    mToastFactory.makeText(R.string.invalid_mdn, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // It is dismissed when SET_PROFILE_VIEW_CONTACT succeeds or when a call fails,
                    // so it spans both chained profile calls.
                    showProgressDialog("Creating profile..");
                    Contact logMobileContact = buildContact();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("profilecontact", logMobileContact);

                    nabSyncServiceHandler.makeServiceCall(
                            NabActions.SET_PROFILE_CONTACT, params);

                }

            }
        });



        // Initial list request; until its callback arrives the spinner has no items and this
        // non-cancelable dialog covers the screen.
        showProgressDialog("Populating details");


        nabSyncServiceHandler.makeServiceCall(NabActions.GET_ACCOUNT_MDN_LIST, null);

    }

    /**
     * Builds a profile contact from the trimmed name fields and the selected number, stored as its
     * only telephone, a mobile one with sort order 1. The views are read at call time, so the
     * second profile call rebuilds the data from whatever the fields hold then.
     */
    final Contact buildContact() {


        Contact cont = Contact.create(LogImpl.getInstance());
        cont.setFirstName(firstNameEdit.getText().toString().trim());
        cont.setLastName(lastNameEdit.getText().toString().trim());
        cont.setProfile(true);
        cont.setDeleted(false);

        Telephone tel = new Telephone();
        tel.setNumber(getSelectedMdn().toString().trim());
        tel.setType(TelephoneTypeEnum.MOBILE.toString());
        tel.setSortOrder(1);

        List<Telephone> phones = new ArrayList<Telephone>();
        phones.add(tel);
        cont.setTelephones(phones);
        return cont;
    }

    /**
     * Last number returned by EnterTelephoneNumber; once it is set, choosing the placeholder again
     * first resets the list, removing that number.
     */
    String mobileNumber;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("New Phone Number12 ::" + "resultCode ");
        if (resultCode == EnterTelephoneNumber.RESULT_NUMBER_ENTERED) {
            // data must be non-null here, since getStringExtra is called on it directly.
            mobileNumber = data.getStringExtra("mobile_number");

            AccountMdn newNum = new AccountMdn();
            newNum.setMdn(mobileNumber);
            // Entered numbers start unverified, so their rows hide the verification icon.
            newNum.setVerificationstaus(false);

            // Inserts the new number at the placeholder's index, pushing the placeholder one place
            // down, and selects the new entry. Example: [A, B, New Phone Number] has the
            // placeholder at 2 and becomes [A, B, X, New Phone Number], with selection 2 showing
            // X. If no placeholder is present, nothing is inserted.
            for (int index = 0; index < accountMdns.size(); index++) {
                if (accountMdns.get(index).getMdn().equals("New Phone Number")) {
                    accountMdns.add(index, newNum);
                    buddyPhoneAdapter.notifyDataSetChanged();
                    mdnSpinner.setSelection(index);
                    break;
                }
            }

        }

        // An OK or canceled result from the child closes this screen as well and passes the same
        // code back. Cancelling the number entry (request code 1) keeps this screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode != 1) {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * responsible for handling the nab call back for a successful nab call. It first checks which
     * nab action was called and handles the response accordingly
     */

    @Override
    public void onNabCallSuccess(com.bridato.syncdrive.android.model.nab.Util.NabActions action,
            Map<String, Object> returnValues) {
        switch (action) {
            case SET_PROFILE_CONTACT:
                mLog.debug(tag, "onNabCallSuccess Profile Data Sent! ");
                // The buddy sync flag is set as soon as the first profile call succeeds, before
                // the view contact is sent.
                mNabUtil.updateBuddySyncStatus(true);

                // The second call sends the same contact again, marked as a public profile view;
                // its success arrives in the SET_PROFILE_VIEW_CONTACT case.
                Contact contact = buildContact();
                contact.setHasProfileView(true);
                contact.setVisibility("public");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("profilecontactview", contact);
                nabSyncServiceHandler.makeServiceCall(
                        NabActions.SET_PROFILE_VIEW_CONTACT, params);

                break;

            case SET_PROFILE_VIEW_CONTACT:
                // Both dialogs are dismissed before profile setup is launched.
                mDialogFactory.dismissDialog(this, transparentProgressDialog);

                dismissProgressDialog();

                mActivityLauncher.launchProfileSetup(this);

                // The null check keeps a missing flag from unboxing into a NullPointerException;
                // the toast appears only when the flag is true.
                if (returnValues.get("Verification_Pending") != null) {
                    if ((Boolean) returnValues.get("Verification_Pending")) {
                        mToastFactory.makeText(
                                "Profile is created.Please Validate your \n"
                                        + "Phone Number by entering the access code from settings.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                // The screen finishes after launching profile setup, so going back from there does
                // not return here.
                finish();

                break;

            case VALIDATE_PROFILE_MDN:
                dismissProgressDialog();
                // No break follows, so execution continues into the GET_ACCOUNT_MDN_LIST case with
                // this call's return values.
                mActivityLauncher.launchAccessCodeActivity(this);

            case GET_ACCOUNT_MDN_LIST:

                ArrayList<AccountMdn> result = new ArrayList<AccountMdn>();
                Hashtable<String, Boolean> accountNumbers = new Hashtable<String, Boolean>();

                if (returnValues != null) {
                    // Each map key is a number and its value is that number's verification flag;
                    // Hashtable iteration order is unspecified, so the spinner order need not
                    // match the server's.
                    accountNumbers = (Hashtable<String, Boolean>) returnValues.get("accountMDNMap");
                    Set<String> keySet = accountNumbers.keySet();
                    for (String key : keySet) {
                        AccountMdn accountMdn = new AccountMdn();
                        accountMdn.setMdn(key);
                        accountMdn.setVerificationstaus(accountNumbers.get(key));
                        result.add(accountMdn);
                    }
                }
                // When no numbers come back and the spinner list already has entries, it is left
                // as it was.
                if (result.size() > 0 || accountMdns.isEmpty()) {
                    if (result != null && result.size() > 0) {
                        serverAccountMdns.addAll(result);
                    }
                    result = serverAccountMdns;
                    // Rebuilds the shown list from all server numbers plus the placeholder, so a
                    // number entered earlier on the child screen is dropped. Example: a result of
                    // {A, B} with empty lists gives serverAccountMdns [A, B] and accountMdns [A,
                    // B, New Phone Number].
                    accountMdns.clear();
                    addNewPhoneNumberEntry();
                    if (buddyPhoneAdapter != null) {
                        buddyPhoneAdapter.notifyDataSetChanged();
                    }
                }

                // Reached on every path of this case, including an empty result that leaves the
                // list untouched.
                dismissProgressDialog();

                break;
            default:
        }
    }

    /**
     * Resets the number list and shows the error of a failed nab call to the user.
     *
     * @param exception {@link NabException}
     */
    @Override
    public void onNabCallFail(NabException exception) {
        mLog.debug(tag, "onNabCallFail ");

        dismissProgressDialog();
        // After a failure the list is reset to the server numbers received so far plus the
        // placeholder, so the spinner is not left empty.
        accountMdns.clear();
        addNewPhoneNumberEntry();
        if (buddyPhoneAdapter != null) {
            buddyPhoneAdapter.notifyDataSetChanged();
        }
        this.errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);

        final NabException e = exception;
        // The dialog is posted to the UI thread so it can show even if the failure callback
        // arrives on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorDisplayer.showErrorDialog(e);
            }
        });
    }

    @Override
    protected void setUpViews(final Constants.AuthResponseStage authResponseStage,
            boolean isBackground) {
    }

    @Override
    protected void refreshViews(boolean isBackground) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first and its result is returned; for the back key the screen also opens
        // NabSettingsActivity with CLEAR_TOP and finishes.
        boolean result = super.onKeyDown(keyCode, event);
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Intent nabSettings = new Intent(this, NabSettingsActivity.class);
                nabSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nabSettings);
                finish();

                break;

        }
        return result;
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AccountMdn accountMdn = (AccountMdn) parent.getItemAtPosition(position);
        // Choosing the placeholder opens number entry instead of keeping it as the selection.
        if (accountMdn != null && !TextUtils.isEmpty(accountMdn.getMdn())
                && accountMdn.getMdn().equals("New Phone Number")) {
            // When a number was entered before, the list is reset first, so the list holds at most
            // one entered number.
            if (mobileNumber != null) {
                accountMdns.clear();
                addNewPhoneNumberEntry();
                buddyPhoneAdapter.notifyDataSetChanged();
            }
            Intent enterTelpnoIntent = new Intent(ProfileInformation.this,
                    EnterTelephoneNumber.class);
            enterTelpnoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 1 lets onActivityResult keep this screen open when number entry is
            // cancelled.
            startActivityForResult(enterTelpnoIntent, 1);
        } else {
            mdnSpinner.setSelection(position);
        }
        System.out.println("onItemSelected  :: :");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }




    /**
     * Appends rather than replaces; every caller clears accountMdns first, so the placeholder
     * stays the single last entry.
     */
    private void addNewPhoneNumberEntry() {
        accountMdns.addAll(serverAccountMdns);
        AccountMdn accountMdn = new AccountMdn();
        accountMdn.setMdn("New Phone Number");
        accountMdns.add(accountMdn);
    }

    final String getSelectedMdn() {
        // Expects a selected item in the spinner; for the placeholder this returns its label text.
        return ((AccountMdn) mdnSpinner.getSelectedItem()).getMdn().toString();
    }

    public final void showProgressDialog(String message) {
        // Creates a new dialog on each call and overwrites progressDialog, so
        // dismissProgressDialog can only close the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setOwnerActivity(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);

        mDialogFactory.showDialog(this, progressDialog);

    }

    @Override
    public void dismissProgressDialog() {
        mDialogFactory.dismissDialog(this, progressDialog);

    }
}
