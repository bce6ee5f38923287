/*
 * Collects the phone number, PIN, e-mail and password for a carrier account registration, checks
 * them as the user types, and submits them off the UI thread. onCreate reads the intent extras and
 * the carrier details for the selected opco to decide which fields are shown and required. Text
 * and focus listeners set field errors and call updateSubmitButton. The positive button starts an
 * AsyncTask whose background step is verifyAndRegister; failures become field errors or dialogs,
 * and success hands over to AtpAuthActivity. The running task is kept in registerTask so that
 * cancelling the progress dialog, or destroying the activity, can cancel it.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.atp.AtpExceptions;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.AtpVerifyAndRegisterDetails;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.widget.DialogButtons;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.ArrayList;

import javax.inject.Inject;

public class AtpRegistrationActivity extends MainActivity
        implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, Constants {

    /**
     * Performs the network verify-and-register call inside verifyAndRegister, using the carrier id
     * from the selected opco.
     */
    @Inject
    AtpHelper mAtpHelper;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    AuthenticationManager mAuthenticationManager;

    @Inject
    Validator mValidator;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    /**
     * The positive button's enabled state is set only by updateSubmitButton, and its clicks are
     * routed to onClick on this activity.
     */
    private DialogButtons buttons = null;

    /**
     * Carrier key used to look up CarrierDetails. It falls back to "default" when the extra is
     * missing or empty, and it is forwarded to AtpAuthActivity on every success path.
     */
    String opco = "default";

    private AutoCompleteTextView emailView = null;

    TextView headerView = null;

    protected TextView phoneCodeView;

    private TextView msisdnView;

    private View pinCodeLayout;

    private TextView pinCodeView;

    private TextView termsTextView;

    EditText passwordView = null;

    private EditText confirmPasswordView = null;

    /**
     * When true, the password fields are hidden and updateSubmitButton stops requiring a password.
     * It is also forced on for the special account type.
     */
    private boolean pinOnlyMode = false;

    /**
     * Set only for the special account type. It also hides the e-mail field, which leaves the PIN
     * as the only input updateSubmitButton checks.
     */
    private boolean isSpecialAccountType = false;

    /**
     * Non-null only while a registration is pending. onPostExecute and onCancelled clear it, so
     * cancelRegistrationTask becomes a no-op after completion.
     */
    AsyncTask<Void, Void, AtpVerifyAndRegisterDetails.VerifyAndRegReturnData> registerTask;

    /**
     * Created in onPreExecute. dismissProgressDialog hands it to the dialog factory even before
     * the first task has run.
     */
    ProgressDialog progressDialog = null;

    /**
     * Set by exitRegistration. onDestroy resets the authentication manager only when this is true.
     */
    private boolean registrationFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup is skipped when getExited() is true; onDestroy checks the same flag
        // before touching the task.
        if (!getExited()) {
            setContentView(R.layout.atp_registration);
            Intent i = getIntent();
            opco = i.getStringExtra("lastSelectedOpco");
            if (TextUtils.isEmpty(opco)) {
                opco = "default";
            }
            // One instance is shared by the MSISDN and PIN fields, so tapping either one focuses
            // it and raises the soft keyboard.
            View.OnClickListener listener = new ClickToFocusListenerImpl(this);

            // This may be null for an unknown opco. In that case password mode stays on, the terms
            // text gets no link, and verifyAndRegister later reports a failure.
            CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);

            phoneCodeView = (TextView) findViewById(R.id.atp_country_code);
            if (carrierDetails != null) {
                pinOnlyMode = carrierDetails.isPinOnly();
                if (!TextUtils.isEmpty(carrierDetails.getCountryCode())) {
                    // A country code of "44" is shown as "+44"; getFullPhoneNumber strips the "+"
                    // again when it builds the number.
                    phoneCodeView.setText("+" + carrierDetails.getCountryCode());
                } else {
                    phoneCodeView.setVisibility(View.GONE);
                }
            } else {
                pinOnlyMode = false;
            }
            headerView = (TextView) findViewById(R.id.atp_header);
            msisdnView = (TextView) findViewById(R.id.atp_msisdn);
            msisdnView.setText(getIntent().getStringExtra("userMSISDN"));
            msisdnView.setOnClickListener(listener);
            pinCodeLayout = findViewById(R.id.atp_pin_code_layout);
            pinCodeView = (TextView) findViewById(R.id.atp_pin_code);
            pinCodeView.setOnClickListener(listener);
            // The PIN row appears only when the previous screen passed a PIN. When it is hidden,
            // updateSubmitButton does not require a PIN and verifyAndRegister sends the secure
            // token instead.
            if (getIntent().getExtras().containsKey("userPinCode")) {
                pinCodeView.setText(getIntent().getStringExtra("userPinCode"));
            } else {
                pinCodeLayout.setVisibility(View.GONE);
            }
            buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
            emailView = (AutoCompleteTextView) findViewById(R.id.atp_email);
            passwordView = (EditText) findViewById(R.id.atp_password);
            confirmPasswordView = (EditText) findViewById(R.id.atp_confirm_password);
            termsTextView = (TextView) findViewById(R.id.atp_terms);
            SpanTokensHelper.enableLinks(termsTextView);
            buttons.setButtonsClickListener(this);
            // The e-mail and password fields get both a text watcher and a focus listener. The
            // confirm field gets only the watcher, so it is checked while typing but not on blur.
            emailView.addTextChangedListener(this);
            emailView.setOnFocusChangeListener(this);
            passwordView.addTextChangedListener(this);
            passwordView.setOnFocusChangeListener(this);
            confirmPasswordView.addTextChangedListener(this);
            // An e-mail carried back from the verify screen takes priority over the stored user
            // name.
            if (getIntent().getExtras().containsKey("userEmail")) {
                emailView.setText(getIntent().getStringExtra("userEmail"));
            } else {
                emailView.setText(mAuthenticationStorage.getUserName());
            }

            // The autocomplete suggestions are the distinct e-mail-shaped account names on the
            // device, or none if reading the accounts fails.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item,
                    getDeviceAccountEmails());
            emailView.setAdapter(adapter);

            // The terms string marks its link text with "##" tokens. When the carrier has a terms
            // URL, those tokens get colour, underline and a ClickableSpan that opens the URL in a
            // browser; the tablet layout also adds bold. Without a URL, no spans are passed.
            final CharSequence grantTxt;
            String baseTerms = getString(R.string.atp_terms_text);
            if (carrierDetails != null) {
                final String termsLink = carrierDetails.getTermsUrl();
                if (!TextUtils.isEmpty(termsLink)) {
                    if (showTabletUI()) {
                        grantTxt =
                                SpanTokensHelper
                                        .applySpans(baseTerms, "##", new ForegroundColorSpan(
                                                        0xFF4444FF), new UnderlineSpan(), new
                                                        StyleSpan
                                                        (Typeface.BOLD), new
                                                        ClickableSpan() {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        Intent browserIntent = new
                                                                Intent
                                                                (Intent.ACTION_VIEW, Uri
                                                                .parse(termsLink));
                                                        startActivity(browserIntent);
                                                    }
                                                }
                                        );
                    } else {
                        grantTxt =
                                SpanTokensHelper
                                        .applySpans(baseTerms, "##", new ForegroundColorSpan(
                                                        0xFF4444FF), new UnderlineSpan(), new
                                                        ClickableSpan() {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        Intent browserIntent = new
                                                                Intent
                                                                (Intent.ACTION_VIEW, Uri
                                                                .parse(termsLink));
                                                        startActivity(browserIntent);
                                                    }
                                                }
                                        );
                    }
                } else {
                    grantTxt =
                            SpanTokensHelper
                                    .applySpans(baseTerms, "##");
                }
            } else {
                grantTxt =
                        SpanTokensHelper
                                .applySpans(baseTerms, "##");
            }
            if (termsTextView != null) {
                termsTextView.setText(grantTxt);
            }

            // This account type registers with the PIN only, without e-mail or password.
            String userAccountType = getIntent().getStringExtra("userAccountType");
            if ("2509".equals(userAccountType)) {
                isSpecialAccountType = true;
                pinOnlyMode = true;
                emailView.setVisibility(View.GONE);
            }
            // In PIN-only mode both password fields are hidden. The e-mail field stays visible
            // unless the special account type hid it above.
            if (pinOnlyMode) {
                passwordView.setVisibility(View.GONE);
                confirmPasswordView.setVisibility(View.GONE);
            }
            // Sets the initial button state from the prefilled e-mail and PIN, before the user has
            // typed anything.
            updateSubmitButton();
        }
    }

    protected void onPause() {
        mLog.d("AtpRegistrationActivity", "%s.onPause", getClass().getName());
        // Marks the app as suspended while this screen is paused, but never overwrites an EXITING
        // state.
        if (mApiConfigManager.getApplicationState() != ApplicationState.EXITING) {
            mApiConfigManager.setApplicationState(ApplicationState.SUSPENDED);
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        mLog.d("AtpRegistrationActivity", "%s.onResume", getClass().getName());
        // Announces that the registration screen is in front (flag true). Both success paths in
        // onPostExecute send the same action with false before leaving.
        Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
        intent.putExtra("app_in_registration_process", true);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mLog.d("AtpRegistrationActivity", "%s.onKeyDown", getClass().getName());
        // Back rebuilds the intent for the verify-account screen from this screen's extras plus
        // the e-mail currently typed. It passes the PIN if one was given and the secure token
        // otherwise, then finishes this activity. Returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent i =new Intent(this, AtpVerifyAccountActivity.class);
            i.putExtra("lastSelectedCarrier", getIntent().getStringExtra("lastSelectedCarrier"));
            if(getIntent().getExtras().containsKey("userMSISDN")){
                i.putExtra("userMSISDN", getIntent().getStringExtra("userMSISDN"));
            }
            i.putExtra("userEmail", emailView.getText().toString());
            if(getIntent().getExtras().containsKey("userPinCode")){
                i.putExtra("userPinCode", getIntent().getStringExtra("userPinCode"));
            }else{
                i.putExtra("userSecureRegToken", getIntent().getStringExtra("userSecureRegToken"));
            }
            i.putExtra("lastSelectedOpco", getIntent().getStringExtra("lastSelectedOpco"));
            i.putExtra("userAccountType", getIntent().getStringExtra("userAccountType"));
            startActivity(i);      
            finish();            
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private String[] getDeviceAccountEmails() {
        String[] accounts = null;
        try {
            AccountManager accountManager = AccountManager.get(this);
            Account[] accs = accountManager.getAccounts();
            ArrayList<String> emails = new ArrayList<String>();
            for (Account account : accs) {
                String accountName = account.name;
                if (Validator.isValidEmail(accountName) && !emails.contains(accountName)) {
                    emails.add(accountName);
                }
            }
            accounts = new String[emails.size()];
            emails.toArray(accounts);
        } catch (Exception e) {
            mLog.d("AtpRegistrationActivity", "ERROR, getDeviceRegisteredEmails(), e: %s", e);
            accounts = new String[0];
        }
        return accounts;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit in any of the three watched fields. An e-mail error is cleared once
     * the address becomes valid, but it is set only on focus loss in onFocusChange. Password
     * errors are cleared first and then rebuilt from the current state.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (Validator.isValidEmail(emailView.getText().toString())) {
            emailView.setError(null);
        }
        passwordView.setError(null);
        confirmPasswordView.setError(null);
        boolean passwordNotEmpty = !TextUtils.isEmpty(passwordView.getText().toString());
        int passwordLength = passwordView.getText().length();
        int repasswordLength = confirmPasswordView.getText().length();
        if (!(passwordView.getText().toString()
                .equals(confirmPasswordView.getText().toString()))) {
            if (passwordNotEmpty) {
                // The confirm field is flagged while it has focus only once its length reaches the
                // password's length. For password "abcd", typing "abc" shows no error, while
                // "abce" does. When it lacks focus, any non-empty mismatch is flagged.
                if ((confirmPasswordView.isFocused() && (passwordLength == repasswordLength))
                        || (!confirmPasswordView.isFocused() && (repasswordLength > 0))) {
                    confirmPasswordView.setError(getString(R.string.atp_password_mismatch));
                }
                // The password field is flagged only when it lacks focus and is shorter than the
                // confirmation. For example, password "ab" with confirm "abcd" marks the password.
                if (!passwordView.isFocused() && (passwordLength < repasswordLength)) {
                    passwordView.setError(getString(R.string.atp_password_mismatch));
                }
            }
        }
        // The confirm field stays disabled until a password exists, so it cannot be filled first.
        confirmPasswordView.setEnabled(passwordNotEmpty);

        updateSubmitButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the carrier selection to "default" and finishes. The flag it sets makes onDestroy
     * reset the authentication manager.
     */
    protected final void exitRegistration() {
        resetCarrierConfig();
        finish();
        registrationFinished = true;
    }

    protected final void resetCarrierConfig() {
        if (mApiConfigManager != null) {
            mApiConfigManager.setSelectedOpco("default");
        }
    }

    /**
     * A PIN is required only while its row is visible: the clause is false only for an empty PIN
     * in a shown row. Full mode also needs a valid e-mail and two equal, non-empty passwords.
     * PIN-only mode needs a valid e-mail, except for the special account type, which needs nothing
     * beyond the PIN.
     */
    private void updateSubmitButton() {
        boolean valid;

        if (!pinOnlyMode) {
            valid = !(TextUtils.isEmpty(pinCodeView.getText())
                    && pinCodeLayout.getVisibility() != View.GONE)
                    && !TextUtils.isEmpty(emailView.getText())
                    && Validator
                    .isValidEmail(emailView.getText().toString())
                    && !TextUtils.isEmpty(passwordView.getText())
                    && !TextUtils.isEmpty(confirmPasswordView.getText())
                    && (passwordView.getText().toString()
                    .equals(confirmPasswordView.getText().toString()));
        }
        else {
            if (isSpecialAccountType) {
                valid = !(TextUtils.isEmpty(pinCodeView.getText()) && pinCodeLayout.getVisibility
                        () != View.GONE);
            }
            else {
                valid = !(TextUtils.isEmpty(pinCodeView.getText())
                        && pinCodeLayout.getVisibility() != View.GONE)
                        && !TextUtils.isEmpty(emailView.getText())
                        && Validator
                        .isValidEmail(emailView.getText().toString());
            }
        }
        buttons.setPositiveEnabled(valid);
    }

    @Override
    public void onClick(View view) {
        // Only the positive button starts a registration, and each click creates a new task.
        if (view.getId() == R.id.positive_button) {
            registerTask = new AsyncTask<Void, Void, AtpVerifyAndRegisterDetails.VerifyAndRegReturnData>(
                    mLog) {
                @Override
                protected AtpVerifyAndRegisterDetails.VerifyAndRegReturnData doInBackground(
                        Void... p) {
                    // Runs verifyAndRegister on a background thread, which is why that method
                    // sends all of its UI work through runOnUiThread.
                    return verifyAndRegister();
                }

                @Override
                protected void onPostExecute(AtpVerifyAndRegisterDetails.VerifyAndRegReturnData
                        result) {
                    dismissProgressDialog();
                    registerTask = null;
                    final AtpVerifyAndRegisterDetails.VerifyAndRegReturnData data = result;
                    // A null result means verifyAndRegister has already shown an error or dialog,
                    // so nothing more happens here. A result that has neither a token nor a user
                    // name also leaves the screen as it is.
                    if (result != null) {
                        if (!TextUtils.isEmpty(data.ssoAuthToken)) {
                            // Shared exit for the token case: it finishes this screen, broadcasts
                            // that registration has ended, and opens AtpAuthActivity with the SSO
                            // token. The flags keep the auth screen out of history and start it in
                            // a new task.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
                                    intent.putExtra("app_in_registration_process", false);
                                    sendBroadcast(intent);
                                    intent = new Intent(AtpRegistrationActivity.this,
                                            AtpAuthActivity.class);
                                    intent.putExtra("lastSelectedOpco", opco);
                                    intent.putExtra("isInAppNativeRegistration", true);
                                    if (data != null && data.ssoAuthToken != null) {
                                        intent.putExtra("ssoAuthToken", data.ssoAuthToken);
                                    }
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                }
                            };
                            if (!TextUtils.isEmpty(data.userName)) {
                                mAuthenticationStorage.setUserName(data.userName);
                            }

                            // A verification method containing "sms" in any case, such as "SMS",
                            // picks the SMS success text; any other method picks the e-mail text.
                            // With no method at all, the dialog is skipped and the listener is
                            // called directly with a null dialog.
                            if (!TextUtils.isEmpty(data.verificationMethod)) {
                                int bodyId = R.string.atp_registration_success_email;
                                if (data.verificationMethod.toLowerCase().indexOf("sms") != -1) {
                                    bodyId = R.string.atp_registration_success_sms;
                                }
                                // The target is substituted into the message, so a null is
                                // replaced with "" to avoid the literal "null" appearing in the
                                // text.
                                if (data.verificationTarget == null) {
                                    data.verificationTarget = "";
                                }
                                // Not cancelable, so the user can only leave through OK, which
                                // runs the listener and moves on to AtpAuthActivity.
                                showDialog(DialogDetails.MessageType.SUCCESS,
                                        getString(R.string.atp_registration_success_title),
                                        getString(bodyId, data.verificationTarget),
                                        listener, false
                                );
                            } else {
                                listener.onClick(null, 0);
                            }
                        } else if (!TextUtils.isEmpty(data.userName)) {
                            mAuthenticationStorage.setUserName(data.userName);
                            finish();
                            Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
                            intent.putExtra("app_in_registration_process", false);
                            sendBroadcast(intent);
                            intent = new Intent(AtpRegistrationActivity.this,
                                    AtpAuthActivity.class);
                            intent.putExtra("lastSelectedOpco", opco);
                            intent.putExtra("isInAppNativeRegistration", true);
                            intent.putExtra("userPassword", passwordView.getText().toString().trim());
                            if (data != null && data.ssoAuthToken != null) {
                                intent.putExtra("ssoAuthToken", data.ssoAuthToken);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    // Closes any earlier progress dialog before creating a new one. Cancelling it
                    // reaches onCancel on this activity, which cancels the task.
                    dismissProgressDialog();
                    progressDialog = new ProgressDialog(AtpRegistrationActivity.this);
                    progressDialog.setIndeterminate(true);
                    CharSequence msg = AtpRegistrationActivity.this.getText(R.string.atp_registering);
                    progressDialog.setMessage(msg);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(AtpRegistrationActivity.this);
                    progressDialog.setOwnerActivity(AtpRegistrationActivity.this);
                    mDialogFactory.showDialog(AtpRegistrationActivity.this, progressDialog);
                }

                @Override
                protected void onCancelled() {
                    // Mirrors the end of onPostExecute so that a cancelled task leaves no dialog
                    // and no stale reference behind.
                    dismissProgressDialog();
                    registerTask = null;
                }
            };
            registerTask.execute();
        }
    }

    /**
     * Lets verifyAndRegister, which runs on the background thread, show the warning dialog on the
     * UI thread.
     */
    private void showMessageOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWarning(message);
            }
        });
    }

    /**
     * The field takes focus before its error is set, so the user lands on the field that failed.
     */
    private void showFieldError(final TextView field, final int errorId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                field.requestFocus();
                field.setError(getString(errorId));
            }
        });
    }

    protected final void showWarning(String message) {
        showDialog(DialogDetails.MessageType.WARNING, getString(R.string.atp_registration_warning_title), message,
        		null, true);
    }

    /**
     * Builds a dialog with a single OK button; the listener may be null, as in showWarning. The
     * caller chooses whether back or an outside touch can dismiss it.
     */
    protected final void showDialog(DialogDetails.MessageType icon, String title, String message,
                                    DialogInterface.OnClickListener listener, boolean cancelable) {
        DialogDetails details = new DialogDetails(this, icon, title, message,
                getString(R.string.ok), listener, null, null);
        AlertDialog dialog = mDialogFactory.createDialog(details);
        dialog.setOwnerActivity(this);
        dialog.setCancelable(cancelable);
        mDialogFactory.showDialog(this, dialog);
    }

    @Override
    public void dismissProgressDialog() {
    	mDialogFactory.dismissDialog(this, progressDialog);
    }

    /**
     * Drops one leading "+" or "00" from the code and appends the trimmed MSISDN. For example,
     * "+44" and " 7911123456 " give "447911123456", and "0044" gives the same result. A code
     * without either prefix is used unchanged.
     */
    protected final String getFullPhoneNumber() {
        String code = phoneCodeView.getText().toString();
        if (code.startsWith("+")) {
            code = code.substring(1);
        } else if (code.startsWith("00")) {
            code = code.substring(2);
        }
        return code + msisdnView.getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs under the same exit guard as onCreate. It cancels any pending registration, and it
        // resets authentication only after exitRegistration has run.
        if (!getExited()) {
            cancelRegistrationTask();
            if (registrationFinished) {
                try {
                    mAuthenticationManager.reset();
                } catch (ModelException e) {
                    mLog.d("AtpRegistrationActivity", "Exc: %s", e);
                }
            }
        }
    }

    private void cancelRegistrationTask() {
        if (registerTask != null) {
            // Passing true lets the framework interrupt the background thread if the call is still
            // in progress.
            registerTask.cancel(true);
        }
    }

    /**
     * Called on the background thread, and it reads the current view text directly. It returns the
     * helper's result on success and null on every failure path, after scheduling whatever message
     * fits the error.
     */
    public  final AtpVerifyAndRegisterDetails.VerifyAndRegReturnData verifyAndRegister() {

        String msisdn = getFullPhoneNumber();
        String pinCode = pinCodeView.getText().toString().trim();
        String secureToken = getIntent().getStringExtra("userSecureRegToken");
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();

        try {
            CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);
            AtpVerifyAndRegisterDetails.VerifyAndRegReturnData vrrd = null;
            // The PIN takes precedence; the secure registration token is sent only when the PIN is
            // empty and a token exists.
            String secure = pinCode;

            if (TextUtils.isEmpty(pinCode) && !TextUtils.isEmpty(secureToken)) {
                secure = secureToken;
            }
            if (carrierDetails == null) {
                showMessageOnUiThread(getString(R.string.atp_registration_failed));
                return null;
            }
            vrrd = mAtpHelper.verifyAndRegister(carrierDetails.getCarrierId(),
                            secure,
                            email,
                            msisdn, password
            );

            return vrrd;
        } catch (AtpVerifyAndRegisterDetails.AtpVerifyAndRegisterDetailsException e) {
            // The exception can carry several flags at once, and each one is checked
            // independently, so more than one field error can be scheduled.
            if (e.isInvalidPIN()) {
                // When no PIN row is shown, an invalid PIN is reported against the phone number.
                // The MSISDN extra is also removed, so back navigation no longer carries that
                // number.
                if (pinCodeLayout.getVisibility() == View.VISIBLE) {
                    showFieldError(pinCodeView, R.string.atp_invalid_pin);
                } else {
                    showFieldError(msisdnView, R.string.atp_invalid_verification);
                    getIntent().removeExtra("userMSISDN");
                }
            }
            if (e.isMSISDNInvalid()) {
                showFieldError(msisdnView, R.string.atp_invalid_msisdn);
            }
            if (e.isMSISDNInUse()) {
                showFieldError(msisdnView, R.string.atp_msisdn_in_use);
            }
            if (e.isEmailInUse()) {
                // When the e-mail or password field is hidden, the user cannot correct it, so a
                // general failure warning is shown instead of a field error.
                if (emailView.getVisibility() == View.VISIBLE) {
                    showFieldError(emailView, R.string.atp_email_in_use);
                } else {
                    showMessageOnUiThread(getString(R.string.atp_registration_failed));
                }
            }
            if (e.isInvalidPassword()) {
                if (passwordView.getVisibility() == View.VISIBLE) {
                    showFieldError(passwordView, R.string.atp_invalid_password);
                } else {
                    showMessageOnUiThread(getString(R.string.atp_registration_failed));
                }
            }
        } catch (AtpExceptions.AtpExistingAccountException e) {
            final AtpExceptions.AtpExistingAccountException exception = e;
            // Both the Login and Ignore choices store the full phone number as the user name and
            // open AtpAuthActivity; Ignore does so through its own inline listener.
            final DialogInterface.OnClickListener loginListener = new AtpRegistrationActivity.OnYesNoClickListener(true);
            final DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAuthenticationStorage.setUserName(getFullPhoneNumber());
                    finish();
                    Intent authIntent = new Intent(AtpRegistrationActivity.this, AtpAuthActivity.class);
                    authIntent.putExtra("lastSelectedOpco", opco);
                    authIntent.putExtra("isInAppNativeRegistration", true);
                    authIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(authIntent);
                }
            };
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zero means the message matched none of the known codes, in which case no
                    // dialog is shown.
                    int msgId = 0;
                    String error = exception.getMessage();
                    if ("2505".equals(error)) {
                        msgId = R.string.atp_account_already_registered;
                    } else if ("2506".equals(error)) {
                        msgId = R.string.atp_account_already_active;
                    } else if ("2507"
                            .equals(error)) {
                        msgId = R.string.atp_account_registered_elsewhere;
                    }
                    if (msgId != 0) {
                        DialogDetails details = new DialogDetails(AtpRegistrationActivity.this,
                                DialogDetails.MessageType.WARNING, getString(R.string.warning),
                                getString(msgId),
                                getString(R.string.login), loginListener,
                                getString(R.string.ignore), ignoreListener);
                        AlertDialog dialog = mDialogFactory.createDialog(details);
                        // Not cancelable, so the user must choose Login or Ignore.
                        dialog.setCancelable(false);
                        dialog.setOwnerActivity(AtpRegistrationActivity.this);
                        mDialogFactory.showDialog(AtpRegistrationActivity.this, dialog);
                    }
                }
            });
        } catch (ModelException e) {
            String exc = e.getCode();
            // Only these connectivity-related texts in the error code lead to the
            // network-unavailable screen, and only while the activity is in the foreground. Any
            // other ModelException becomes a general failure warning.
            if (exc != null && (
                            exc.contains("Network unreachable") ||
                            exc.contains("java.net.SocketTimeoutException") ||
                            exc.contains("java.net.UnknownHostException")
            )) {
                if (mActivityRuntimeState.isInForeground()) {
                    int titleId = R.string.network_unavailable_head;
                    int msgId = R.string.network_unavailable_body;
                    Bundle bundle = new Bundle();
                    bundle.putInt("TITLE", R.string.warning);
                    bundle.putInt("HEAD", titleId);
                    bundle.putInt("BODY", msgId);
                    // The warning screen is told not to exit the app, so the user comes back here
                    // to retry.
                    bundle.putBoolean("DO_EXIT", false);
                    Intent it = new Intent(this, WarningActivity.class);
                    it.putExtras(bundle);
                    startActivity(it);
                }
            } else {
                showMessageOnUiThread(getString(R.string.atp_registration_failed));
            }

        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelRegistrationTask();
        onDialogCancelled();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // An e-mail is flagged as invalid only when its field loses focus, so partial input does
        // not show an error while typing.
        if (!hasFocus && (view.getId() == R.id.atp_email)) {
            if (!Validator
                    .isValidEmail(emailView.getText().toString())) {
                emailView.setError(getString(R.string.atp_invalid_email));
            }
        }
        // When the password field gains focus, errors are cleared and the mismatch is re-checked
        // against a non-empty confirmation that is not focused.
        if (view.getId() == R.id.atp_password && hasFocus) {
            passwordView.setError(null);
            confirmPasswordView.setError(null);
            boolean passwordNotEmpty = !TextUtils.isEmpty(passwordView.getText().toString());
            int repasswordLength = confirmPasswordView.getText().length();

            if (!(passwordView.getText().toString().equals(confirmPasswordView.getText()
                    .toString()))) {
                if (passwordNotEmpty && !confirmPasswordView.isFocused() && (repasswordLength > 0)) {
                    confirmPasswordView.setError(getString(R.string.atp_password_mismatch));
                }
            }
        }
    }

    /**
     * Acts only when constructed with true, which is the only way this file creates it.
     */
    private class OnYesNoClickListener implements DialogInterface.OnClickListener {
        private boolean yes = true;

        public OnYesNoClickListener(boolean yes) {
            this.yes = yes;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (yes) {
                mAuthenticationStorage.setUserName(getFullPhoneNumber());
                finish();
                Intent authIntent = new Intent(AtpRegistrationActivity.this, AtpAuthActivity.class);
                authIntent.putExtra("lastSelectedOpco", opco);
                authIntent.putExtra("isInAppNativeRegistration", true);
                authIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(authIntent);
            }
        }
    }

    // Gives focus to a clicked field and shows the soft keyboard for it.
    public class ClickToFocusListenerImpl implements View.OnClickListener {
        /**
         * Used only to reach the input method service.
         */
        Activity activity;

        public ClickToFocusListenerImpl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            view.requestFocus();
            InputMethodManager mgr = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * These screen-refresh hooks do nothing here; the views are set up once in onCreate.
     */
    @Override
    protected void setUpViews(AuthResponseStage lastRequestStage, boolean isCloudDetailsSuccess) {

    }

    @Override
    protected void refreshViews(boolean forceUpdate) {

    }

}
