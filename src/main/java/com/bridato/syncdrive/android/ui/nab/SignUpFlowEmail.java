/*
 * Lets the user pick or type an email address for NAB sign-up, asks the sync service to create the
 * account, then runs a chain of follow-up steps driven by service callbacks and activity results.
 * The submit button validates the address and calls CallCreateAccount; on success
 * AddAccountActivity is started, and its OK result resumes at continueProvisioning, which may
 * download SNC configuration before updateSettingsTableAndFinish. That method saves the email and
 * the sign-up object, then either syncs the profile contact through further service calls or goes
 * straight to checkForGoogleOauth, which ends the flow or offers a Google login. Two fields carry
 * state across these steps: signUpObject, read from the intent extras, and launchGoogleURL, set
 * when the account is created and read at the very end.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.BadTokenException;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.SncConfigDownloadCallBack;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.SncConfigTask;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils.EmailAddress;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignUpFlowEmail extends NabBaseActivity implements NabResultHandler {

    @Inject
    ToastFactory mToastFactory;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    AtpHelper mAtpHelper;
    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    @Inject
    BaInstalledHelper mBaInstalledHelper;


    /**
     * Every NAB service call in this class goes through this handler; it is created in onCreate
     * with this activity as the result handler, so each reply comes back through onNabCallSuccess
     * or onNabCallFail.
     */
    NabSyncServiceHandler syncServiceHandler = null;
    /**
     * Reassigned on each failure before the posted runnable reads it, so the runnable uses the
     * displayer built for that failure.
     */
    ErrorDisplayer errorDisplayer;
    /**
     * onActivityResult only checks this code for the AddAccountActivity branch.
     */
    private final int REQUEST_CODE = 5;
    /**
     * Passed when starting GoogleAuthLogin; onActivityResult tells the Google outcomes apart by
     * result code.
     */
    private final int GOOGLE_REQUEST_CODE = 10;
    /**
     * Null means no Google step at the end; it is set only when CREATE_ACCOUNT succeeds with the
     * az flag on, the Google endpoint off and an auth_url in the reply.
     */
    String launchGoogleURL = null;

    /**
     * Loaded by getActivityExtras; initView tolerates null here, while CallCreateAccount and later
     * steps write and read its email and other fields.
     */
    private SignUpObject signUpObject;

    private ImageView stepImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dp);

        // Passing this activity makes it the NabResultHandler for every call made through the
        // handler.
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initView() {

        final RadioGroup group = (RadioGroup) findViewById(R.id.jv);
        Button submit = (Button) findViewById(R.id.ee);
        stepImage = (ImageView) findViewById(R.id.fE);
        // Image dh is used when there is no sign-up object, when it already has an lcid, or when
        // profiles are disabled; di only when a non-null object has an empty lcid and profiles are
        // enabled.
        if (signUpObject == null || !TextUtils.isEmpty(signUpObject.lcid)
                || mApiConfigManager.isProfileEnabled() == false) {
            stepImage.setImageResource(R.drawable.dh);
        } else {
            stepImage.setImageResource(R.drawable.di);
        }
        // Stays -1 unless an address is flagged selected; if several are flagged, the last one
        // wins. A value of -1 later focuses the free-text field, and group.check(-1) leaves
        // nothing checked.
        int selected = -1;

        List<EmailAddress> addList = mNabUiUtils.getEmailAddressAssociatedwithDevice();
        // With the aF flag set, device addresses are dropped and only RIL addresses are listed:
        // two device addresses plus one RIL address give a single button.
        if (getResources().getBoolean(R.bool.aF)) {
            addList.clear();
        }
        addList.addAll(mNabUiUtils.getRILEmailAddress());

        // Each button's id is its list index, so ids run 0 to n-1 and the submit handler can treat
        // any non-negative checked id as a listed address; a one-pixel divider follows each
        // button.
        for (int i = 0; i < addList.size(); i++) {

            EmailAddress add = addList.get(i);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            RadioButton newButton = new RadioButton(SignUpFlowEmail.this);
            newButton.setId(i);
            newButton.setText(add.email);
            newButton.setLayoutParams(params);

            group.addView(newButton);

            View dividerView = new View(SignUpFlowEmail.this);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
            dividerView.setBackgroundResource(android.R.color.darker_gray);
            dividerView.setLayoutParams(params);
            group.addView(dividerView);

            if (add.selected) {
                selected = i;
            }

        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.be, null);

        final RadioButton otherOption = (RadioButton) view.findViewById(R.id.jt);
        final EditText email = ((EditText) view.findViewById(R.id.jw));
        // Checking the other option behaves like a tap on the text field and asks for the soft
        // keyboard.
        otherOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    email.performClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(email, 0);
                }
            }

        });
        email.setCursorVisible(false);
        email.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                group.clearCheck();
                otherOption.setEnabled(true);
                email.setCursorVisible(true);
            }
        });
        email.setCursorVisible(false);
        // A tap on the field clears any listed choice, so submit reads the typed text, and checks
        // the other option, which in turn opens the keyboard.
        email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                group.clearCheck();
                otherOption.setChecked(true);
                email.setCursorVisible(true);
            }
        });
        // With no preselected address the free-text field gets the focus, the keyboard and a
        // visible cursor straight away.
        if (selected < 0) {
            email.performClick();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(email, 0);
            email.setCursorVisible(true);
        }
        view.setLayoutParams(params);
        // The free-text row is added after all address buttons, so it is always the last entry in
        // the group.
        group.addView(view);
        group.check(selected);
        email.setTextColor(getResources().getColor(R.color.z));

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == otherOption.getId()) {
                    email.setCursorVisible(true);
                }
            }
        });

        // Hide the custom address row when the flag is set and addresses are available.
        if (getResources().getBoolean(R.bool.aF) && addList.size() > 0) {
            view.setVisibility(View.GONE);
        }

        // With no addresses, string gh is formatted with gi as its argument; otherwise gh is used
        // without arguments, which is the mismatch the StringFormatMatches suppression on initView
        // covers.
        if (addList.isEmpty()) {
            ((TextView) findViewById(R.id.eg)).setText(getResources().getString(R.string.gh,
                    getString(R.string.gi)));
        } else {
            ((TextView) findViewById(R.id.eg)).setText(getResources().getString(R.string.gh));
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checked id is a list index, so the button's label is the address; -1 means
                // nothing in the list is checked and the typed text is used instead.
                int selected = group.getCheckedRadioButtonId();
                String email;
                if (selected >= 0) {
                    RadioButton button = (RadioButton) group.findViewById(selected);
                    email = button.getText().toString();
                } else {
                    EditText text = ((EditText) view.findViewById(R.id.jw));
                    email = text.getText().toString();
                }

                // An invalid address only shows a toast; no service call is made and the screen
                // stays open for another try.
                if (email == null || !mNabUiUtils.isValidEmailValid(email)) {
                    mToastFactory.makeText(getString(R.string.pZ),
                            Toast.LENGTH_SHORT).show();
                } else {
                    CallCreateAccount(email);
                }
            }
        });

    }

    /**
     * Stores the address on signUpObject before the call so updateSettingsTableAndFinish can write
     * it later. The progress text depends on needProvision, and the dialog stays up until a
     * failure handler or checkForGoogleOauth dismisses it.
     */
    final void CallCreateAccount(String email) {
        signUpObject.email = email;
        showProgressDialog(signUpObject.needProvision ? getString(R.string.mJ)
                : getString(R.string.mI));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", signUpObject.email);
        params.put("featureCode", signUpObject.featureCode);
        syncServiceHandler.makeServiceCall(NabActions.CREATE_ACCOUNT, params);
    }

    @Override
    public void getActivityExtras() {
        // Requires the launching intent to carry extras; the same key is reused when
        // updateSettingsTableAndFinish saves the object to ComplexPreferences.
        signUpObject = getIntent().getExtras().getParcelable("sign_up_object_13_5");
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> data) {
        switch (action) {
            case CREATE_ACCOUNT:
                // Example: auth_url X and accountName M give
                // X/?endpoint=syncml&msisdn=M&app_token=T, where T is the escaped Base64 of the
                // token's bytes in the platform default charset.
                if (getResources().getBoolean(R.bool.az) && !(mApiConfigManager.isGoogleEndpointEnabled())) {
                    launchGoogleURL = null;
                    if (data != null && data.containsKey("auth_url")) {
                        // The app token is Base64-encoded on one line and escaped before it is
                        // appended as a query parameter.
                        launchGoogleURL = (String) data.get("auth_url") + "/?endpoint=syncml"
                            + "&msisdn=" + (String) data.get("accountName") + "&app_token=" +  Uri.encode(Base64.encodeToString(((String) data
                            .get("PARAM_APP_TOKEN")).getBytes(), Base64.NO_WRAP));
                    }
                }
                // AddAccountActivity starts whether or not a URL was built; its RESULT_OK under
                // REQUEST_CODE resumes the flow in continueProvisioning.
                Intent intent = new Intent(getApplicationContext(), AddAccountActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            // The profile upload is followed by publishing the profile view; that call's success
            // marks buddy sync and reaches the Google check.
            case SET_PROFILE_CONTACT:
                sendProfileViewToserver();
                break;
            case SET_PROFILE_VIEW_CONTACT:
                mNabUtil.updateBuddySyncStatus(true);
                checkForGoogleOauth();
                break;
            // Falls through into default, which only breaks, so the outcome is just the Google
            // check.
            case GET_PROFILE_CONTACT:
                checkForGoogleOauth();
            default:
                break;
        }
    }

    @Override
    public void onNabCallFail(NabException e) {

        // For code 4600 the existing feature's quota is multiplied by 1024 * 1024 and rounded
        // before truncateSize: a quota of 2 becomes 2097152, shown without decimals in the error
        // text.
        if (e.getErrorCode() == 4600) {
            UnitValuePair quota = UnitValuePair
                    .truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0 * 1024.0));
            quota.setForceNoDecimals(true);
            errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this, quota.toString());
            // Dialog work is posted with runOnUiThread so it runs on the main thread whatever
            // thread delivers the callback; the progress dialog is dismissed first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    errorDisplayer.showErrorDialog(e);
                }
            });
        } else if (e.getErrorCode() == 4106) {
            // For code 4106 with the F flag set, a non-cancelable dialog is shown in which every
            // button closes this activity without setting a result.
            if (getResources().getBoolean(R.bool.F)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        DialogDetails dialogDetails = new DialogDetails(
                                SignUpFlowEmail.this,
                                MessageType.INFORMATION,
                                getResources().getString(R.string.fu),
                                getResources().getString(R.string.ft),
                                getResources().getString(R.string.fu), null,
                                getResources().getString(R.string.cN), null);
                        dialogDetails.setListener(new CustomAlertDialog.Listener() {

                            @Override
                            public void onDialogEvent(Dialog d, int buttonId) {
                                d.dismiss();
                                SignUpFlowEmail.this.finish();
                            }

                        });
                        CustomAlertDialog dialog = mDialogFactory.createDialog(dialogDetails);
                        dialog.setOwnerActivity(SignUpFlowEmail.this);
                        dialog.setCancelable(false);
                        // A BadTokenException from show, raised when the window token is no longer
                        // valid, is caught inside the runnable; no dialog then appears.
                        try{
                        dialog.show();
                        }catch(BadTokenException e){
                            
                        }
                    }
                });

            }
            else {
                errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        errorDisplayer.showErrorDialog(e);
                        
                    }
                });
            }

        } else {

            // Every other error code gets the generic displayer with no extra text.
            errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    errorDisplayer.showErrorDialog(e);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is only checked for the first branch. Google outcomes are matched by
        // result code alone, and a cancel still ends the flow reporting RESULT_OK to the caller.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            continueProvisioning();
        } else if (resultCode == GoogleAuthLogin.RESULT_GOOGLE_AUTH_OK) {
            mNabUtil.updateGoolgeEnpointSettings(1);
            this.setResult(RESULT_OK);
            finish();
        } else if(isTheResultOneOfGAErrorCodes(resultCode))
        {
            constructErrorMessage(resultCode);
        }
        else if (resultCode == RESULT_CANCELED) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    private void continueProvisioning() {
        // SNC configuration is downloaded only when the helper is a NabAtpHelper and the account
        // is not yet provisioned; otherwise the flow skips straight to saving settings.
        if ((mAtpHelper instanceof NabAtpHelper) && !mAuthenticationStorage.isProvisioned()) {
            SncConfigTask sncConfigTask = new SncConfigTask(mLog, mAtpHelper,
                    this.getApplicationContext(), new SncConfigDownloadCallBack() {

                        @Override
                        public void sncConfigDownloadSuccess(Exception e) {
                            handleSncConfigDownloadResult(e);
                        }

                    });
            sncConfigTask.execute();
        } else {
            updateSettingsTableAndFinish();
        }
    }

    /**
     * Invoked through the download callback; a null exception means success. On failure the
     * progress dialog is dismissed and a failure dialog shown, and the activity stays open.
     */
    final void handleSncConfigDownloadResult(Exception e) {
        if (e == null) {
            // the account is provisioned now: the flag that this step checks above, the NAB
            // sign-in that the backup alarm waits for, and the SIM that SimStateReceiver compares later
            mAuthenticationStorage.setProvisioned(true);
            mPreferenceManager.setNabAuthStatus(true);
            // The subscriber id is stored hashed by hashSubscriberId under lastIMSI, not in raw
            // form.
            mPreferencesEndPoint.putString("lastIMSI", mApiConfigManager.hashSubscriberId(
                    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId()));
            updateSettingsTableAndFinish();
        } else {
            dismissProgressDialog();
            mErrorDisplayFactory.newErrorDisplayer(this).showSncConfigDownloadFailureDialog(null);
        }
    }

    private void updateSettingsTableAndFinish() {
        // Writes the chosen address into the sync provider's settings row named email.address.
        if (signUpObject.email != null) {
            ContentValues values = new ContentValues();
            values.put("name", "email.address");
            values.put("value", signUpObject.email);
            Settings.SettingsTable.updateSettingByName(getContentResolver(), "email.address", values);
        }
        // Persists the sign-up object in the private "ch_prefs" store under the same key used for
        // the intent extra; commit writes it out.
        ComplexPreferences chprefs = ComplexPreferences.getComplexPreferences(
                getApplicationContext(), "ch_prefs", Context.MODE_PRIVATE);
        chprefs.putObject("sign_up_object_13_5", signUpObject);
        chprefs.commit();
        // A dirty profile row is uploaded; otherwise the profile is fetched from the server.
        // Either way the flow continues in onNabCallSuccess, and the cursor is closed here only
        // after sendProfileToServer has read the contact from it.
        if (mApiConfigManager.isProfileEnabled()) {
            Cursor cursor = mNabUtil.getProfileDataExistWithDirtyFlag();
            if (cursor != null && cursor.getCount() > 0) {
                sendProfileToServer(cursor);
            } else {
                syncServiceHandler.makeServiceCall(NabActions.GET_PROFILE_CONTACT, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            checkForGoogleOauth();
        }
    }

    /**
     * The positive button opens GoogleAuthLogin with the built URL, clearing activities above it;
     * the negative button ends the flow with RESULT_OK.
     */
    private void showGoogleConfirmationDialog() {
        mNabUiUtils.showAlertDialog(this, MessageType.INFORMATION,
                getString(R.string.ie), getString(R.string.id), getString(R.string.ni),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), GoogleAuthLogin.class);
                intent.putExtra("GOOGLE_LOGIN_URL", launchGoogleURL);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, GOOGLE_REQUEST_CODE);
            }
        }, getString(R.string.cN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                SignUpFlowEmail.this.finish();
            }
        }
        );
    }
    
        /**
         * The message is two strings, then the result code, then ")": code 7 ends the text with
         * "7)". Its only button ends the flow with RESULT_OK.
         */
        private void constructErrorMessage(int errorcode)
        {
            mNabUiUtils.showAlertDialog(this, MessageType.INFORMATION,
                                getString(R.string.mG), 
                                getString(R.string.if_) + getString(R.string.cU) + errorcode + ")",
                                null,null, getString(R.string.ni),new DialogInterface.OnClickListener() {
    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_OK);
                                        SignUpFlowEmail.this.finish();
                                        dialog.dismiss();
                                    }
                                });
        }

    /**
     * The progress dialog is dismissed only on the Google branch, since it must be gone before the
     * confirmation dialog; the other branch closes the activity.
     */
    private void checkForGoogleOauth() {
        if (launchGoogleURL != null) {
            dismissProgressDialog();
            showGoogleConfirmationDialog();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reads the profile contact from the cursor's row and sends it as profilecontact; success
     * leads to sendProfileViewToserver.
     */
    private void sendProfileToServer(Cursor cursor) {
        Contact profilecopy = mNabUtil.getProfileContactFromDb(cursor);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("profilecontact", profilecopy);
        syncServiceHandler.makeServiceCall(NabActions.SET_PROFILE_CONTACT, params);
    }

    /**
     * Loads the profile by its stored id, marks it shared and public, and sends it as the profile
     * view; success updates buddy sync status and reaches the Google check.
     */
    private void sendProfileViewToserver() {
        Contact profilecopyview = mNabUtil.getProfileContactFromDb(mNabUtil.getProfileContactId());
        profilecopyview.setShared(true);
        profilecopyview.setVisibility("public");
        Map<String, Object> params = new HashMap<>();
        params.put("profilecontactview", profilecopyview);
        syncServiceHandler.makeServiceCall(NabActions.SET_PROFILE_VIEW_CONTACT, params);

    }

}
