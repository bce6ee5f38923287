/*
 * Collects a first name, last name and phone number and stores them as a new contact. The phone
 * spinner lists numbers already known for the account, followed by a final "New Phone Number"
 * entry. Choosing that entry opens EnterTelephoneNumber, and the number it returns is inserted
 * before that entry and selected. The next button's handler validates the input and calls
 * addProfileInformationToDB, which builds a Contact and inserts it in one batch through
 * applyContactsOperation. It then launches the profile setup step. Results from later steps pass
 * up through setResult and finish, and failures reaching onNabCallFail are shown on the UI thread.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.EnterTelephoneNumber;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SignUpFlowProfileInformation extends NabBaseActivity implements
        AdapterView.OnItemSelectedListener, NabResultHandler {

    private static String TAG = SignUpFlowProfileInformation.class
            .getSimpleName();

    EditText first_name;
    EditText last_name;

    /**
     * Backing list of the spinner's adapter, changed in place. Each change is followed by
     * notifyDataSetChanged so the spinner shows it. Known numbers come first, then any entered
     * number, then the "New Phone Number" label last.
     */
    ArrayList<String> teliphoneList = new ArrayList<String>();

    private Spinner phonesSpinner;

    ArrayAdapter<String> adapter;

    private NabSyncServiceHandler syncServiceHandler;

    /**
     * Number last returned by EnterTelephoneNumber; null until the first return.
     */
    String mobNo;

    /**
     * Numbers already tied to the account, filled without duplicates by getAllValidatedMdn and
     * then copied into teliphoneList.
     */
    ArrayList<String> validatedMdn = new ArrayList<String>();

    /**
     * Read from the intent extras and handed unchanged to the profile setup step.
     */
    SignUpObject signUpObject;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    protected NabUtil mNabUtil;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    ToastFactory mToastFactory;

    /**
     * Created in onNabCallFail just before the Runnable that reads it is posted.
     */
    ErrorDisplayer errorDisplayer;

    @Inject
    protected DialogFactory mDialogFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The activity itself is passed as the NabResultHandler.
        syncServiceHandler = mNabSyncServiceHandlerFactory
                .newNabSyncServiceHandler(this);
        setContentView(R.layout.ck);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_NUMBER_ENTERED brings back a number entered on EnterTelephoneNumber. It goes in just
        // before the "New Phone Number" entry, so that entry stays last, and it becomes the
        // selection. This code is neither OK nor CANCELED, so the screen stays open.
        if (resultCode == EnterTelephoneNumber.RESULT_NUMBER_ENTERED) {
            mobNo = data.getStringExtra("mobile_number");
            // Worked example: with [A, "New Phone Number"], indexOf gives 1 and B is inserted
            // there. That gives [A, B, "New Phone Number"], and B at position 1 becomes the
            // selection.
            teliphoneList.add(teliphoneList.indexOf("New Phone Number"), mobNo);
            adapter.notifyDataSetChanged();
            phonesSpinner.setSelection(teliphoneList.indexOf(mobNo));
        }
        // OK from any child step ends this screen and passes OK upward.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode != 1) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void getActivityExtras() {
        // Requires the starting intent to carry extras. The key is the one every sign-up step uses
        // for the SignUpObject.
        signUpObject = getIntent().getExtras().getParcelable(
                "sign_up_object_13_5");
    }

    @Override
    public void initView() {
        first_name = (EditText) findViewById(R.id.iR);
        last_name = (EditText) findViewById(R.id.iW);
        phonesSpinner = (Spinner) findViewById(R.id.is);

        // getAllValidatedMdn must run first, because populatePhoneNumbers copies validatedMdn and
        // then appends "New Phone Number" so that entry ends up last.
        getAllValidatedMdn();
        populatePhoneNumbers();

        // The adapter keeps teliphoneList itself, so later add and remove calls on that list reach
        // the spinner once notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(SignUpFlowProfileInformation.this,
                android.R.layout.simple_spinner_item, teliphoneList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phonesSpinner.setAdapter(adapter);
        // A Spinner also reports its first selection. So when no known number exists, position 0
        // is "New Phone Number" and number entry opens as soon as the screen is laid out.
        phonesSpinner.setOnItemSelectedListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new SignUpFlowProfileInformation$readProfileAsyncTask(this, mLog).execute();
        }

        Button next = (Button) findViewById(R.id.iS);
        // This handler validates the fields, saves the contact and moves on to profile setup.
        next.setOnClickListener(new SignUpFlowProfileInformation$1(this));

        Button back = (Button) findViewById(R.id.iT);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onKeyDown consumes every hardware key, so this button is the way to back out of
                // this step.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * The next-button handler calls this only after checking that the names and phone are
     * non-empty and the phone passes isValidMdn. It builds a new, dirty contact with trimmed names
     * and one MOBILE telephone taken from the spinner selection, then stores it.
     */
    final void addProfileInformationToDB() {
        Contact contact = Contact.create(mLog);
        contact.setFirstName(first_name.getText().toString().trim());
        contact.setLastName(last_name.getText().toString().trim());
        contact.setNewContact(true);
        contact.setDirty(true);
        Telephone telephone = new Telephone();
        telephone.setNumber(getPhoneNumber().toString().trim());
        telephone.setType(TelephoneTypeEnum.MOBILE.toString());

        List<Telephone> teliphonelist = new ArrayList<Telephone>();
        teliphonelist.add(telephone);
        contact.setTelephones(teliphonelist);

        applyContactsOperation(contact);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // on selecting a spinner item
        String item = (String) parent.getItemAtPosition(position);
        // Matched by exact text, so this label must stay equal to the one added in
        // populatePhoneNumbers and searched for in onActivityResult.
        if (item != null && item.equals("New Phone Number")) {

            // Removing the previous entry before opening number entry again means a newly returned
            // number replaces it instead of piling up.
            if (mobNo != null) {
                teliphoneList.remove(mobNo);
                adapter.notifyDataSetChanged();
            }
            Intent intent = new Intent(SignUpFlowProfileInformation.this,
                    EnterTelephoneNumber.class);
            // REORDER_TO_FRONT brings an EnterTelephoneNumber already running in this task to the
            // front instead of starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 1 is what onActivityResult checks to keep this screen open when number
            // entry is cancelled.
            startActivityForResult(intent, 1);
        } else {
            phonesSpinner.setSelection(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void onNabCallSuccess(NabActions action,
            Map<String, Object> entityMap) {
    }

    @Override
    public void onNabCallFail(NabException exception) {
        // The displayer is made here, on the calling thread, so it exists before
        // SignUpFlowProfileInformation$3 reads it. runOnUiThread then runs the dialog work on the
        // UI thread, whichever thread reports the failure.
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
        runOnUiThread(new SignUpFlowProfileInformation$3(this, exception));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, Back included, so hardware keys neither close nor act on this
        // screen. Leaving goes through the back button or a result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return true;
        }
    }

    /**
     * Builds one insert for the contact row, then an optional data row and one row per telephone.
     * Each of these rows gets its contact_id from the contact insert by back-reference. Example:
     * one phone and non-null dOps give [contact, data, phone], and entries 1 and 2 take contact_id
     * from the id that entry 0's insert returns.
     */
    private void applyContactsOperation(Contact contact) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Zero here: the index the contact insert is about to take. The back-references below
        // depend on that insert being added first.
        int latest = operations.size();
        ContentProviderOperation.Builder builder;
        ContentValues cOps = contact.toContentValues();
        ContentValues dOps = contact.toDataContentValues();

        builder = ContentProviderOperation
                .newInsert(ContactsCloud.Contacts.CONTENT_URI);
        builder.withValues(cOps);
        operations.add(builder.build());

        // Without data values, only the contact row and the telephone rows are inserted.
        if (dOps != null) {

            builder = ContentProviderOperation
                    .newInsert(ContactsCloud.Data.CONTENT_URI);
            builder.withValueBackReference("contact_id", latest);
            builder.withValues(dOps);
            operations.add(builder.build());
        }

        // addProfileInformationToDB sets exactly one telephone, so in that path this adds a single
        // row.
        for (Telephone aTelephoneInfo : contact.getTelephones()) {
            builder = ContentProviderOperation
                    .newInsert(ContactsCloud.Data.CONTENT_URI);
            builder.withValueBackReference("contact_id", latest);
            builder.withValues(aTelephoneInfo.toContentValues());
            operations.add(builder.build());

        }

        if (operations.size() > 0) {
            try {
                // All inserts go in as one batch to "com.minonia.contactsprovider". A failure
                // is only logged, so the click handler still moves on to the next screen.
                getContentResolver().applyBatch(
                        "com.minonia.contactsprovider", operations);
                operations.clear();
            } catch (RemoteException e) {
                mLog.d(TAG,
                        "   applyContactsOperation RemoteException %s", e);
            } catch (OperationApplicationException e) {
                mLog.d(TAG,
                        "   applyContactsOperation OperationApplicationException %s",
                        e);
            }
        }
    }

    /**
     * && binds tighter than ||, so a number passes if it is 12 characters starting with "91" or
     * exactly 10 characters. The characters are not checked to be digits. Examples: "911234567890"
     * and "1234567890" pass, while an 11-character value or the 16-character "New Phone Number"
     * label fails.
     */
    final boolean isValidMdn(String mdn) {
        return mdn.length() == 12 && mdn.startsWith("91")
                || mdn.length() == 10;
    }

    /**
     * The label goes last so entered numbers can be inserted before it and it stays at the end of
     * the spinner.
     */
    private void populatePhoneNumbers() {
        teliphoneList.addAll(validatedMdn);
        teliphoneList.add("New Phone Number");
    }

    /**
     * The list always holds at least the "New Phone Number" label, so a selection exists. If that
     * label is selected, it is returned as is and isValidMdn rejects it.
     */
    final String getPhoneNumber() {
        return phonesSpinner.getSelectedItem().toString();
    }

    private ArrayList<String> getAllValidatedMdn() {
        // The account-level number is offered only when the R.bool.J resource is true. It is added
        // as returned, with no trimming or blank check.
        if (getResources()
                .getBoolean(R.bool.J)
                && !validatedMdn.contains(mNabUtil.getAccountLevelMdn())) {
            validatedMdn.add(mNabUtil.getAccountLevelMdn());
        }

        // The login number is added trimmed, and only when it is non-null, not blank and not
        // already listed.
        if (mNabUtil.getLoginMdn() != null
                && !validatedMdn.contains(mNabUtil.getLoginMdn())
                && !TextUtils.isEmpty(mNabUtil.getLoginMdn().trim())) {
            validatedMdn.add(mNabUtil.getLoginMdn().trim());
        }

        return validatedMdn;
    }

    // Dialog to show for a missing name or phone no.
    final void launchMissingFieldDialog(String title, String message,
            String positive, String nevtral,
            DialogInterface.OnClickListener onClickConfirmListener) {
        DialogDetails dialogDetails = new DialogDetails(
                SignUpFlowProfileInformation.this,
                DialogDetails.MessageType.INFORMATION, title, message,
                positive, onClickConfirmListener, nevtral, null);
        dialogDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        CustomAlertDialog mLoginDialog = mDialogFactory.createDialog(dialogDetails);
        mLoginDialog.setCancelable(false);
        mLoginDialog.setOwnerActivity(SignUpFlowProfileInformation.this);
        mDialogFactory.showDialog(this, mLoginDialog);
    }

}
