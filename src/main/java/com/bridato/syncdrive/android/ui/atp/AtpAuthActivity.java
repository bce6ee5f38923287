/*
 * Shows a carrier sign-in form and runs the login on a background thread. The clickable carrier,
 * link and support texts come from the carrier details that the config manager returns for
 * carrierKey. startAuth shows a progress dialog and starts an AuthRunnable, which calls
 * performAuth off the UI thread. performAuth posts its UI work back through ShowWarningRunnable,
 * HideKeyboardRunnable and SettingsDialogRunnable. authLock guards authThread, and stopAuthThread
 * interrupts that thread when the progress dialog is cancelled, on destroy, and before the
 * settings dialog opens. Flags set during the flow (authCompleted, shouldLogout, dialogResumed)
 * decide in onDestroy whether to cancel storage, log out or broadcast a forced close.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.atp.AtpExceptions;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudRemoteStorageManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.widget.DialogButtons;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.tariffs.TariffsActivity;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;

import javax.inject.Inject;

public class AtpAuthActivity extends MainActivity implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, Constants, SettingsDataclassesDialog.SettingsContainer
{
    @Inject
    SpanTokensHelper mSpanTokensHelper;
    @Inject
    AtpHelper mAtpHelper;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    AuthenticationListener mAuthenticationListener;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    AuthenticationManager mAuthenticationManager;
    @Inject
    CloudRemoteStorageManager mCloudRemoteStorageManager;
    /**
     * Button bar whose positive button starts sign-in; its window token is also used to hide the
     * keyboard after a successful login.
     */
    DialogButtons buttons;
    /**
     * Worker running performAuth, or null when none has been started or the last one finished;
     * AuthRunnable clears it under authLock.
     */
    Thread authThread;
    /**
     * Monitor shared by the UI thread and the worker for every read and write of authThread.
     */
    Object authLock;
    /**
     * Key for carrier lookups, taken from the "lastSelectedOpco" extra and replaced by "default"
     * when that extra is missing or empty.
     */
    private String carrierKey; private TextView loginField;
    private TextView passwordField;
    protected TextView headerText;
    protected TextView linkText;
    protected TextView supportText;
    protected TextView carrierText;
    /**
     * When true, updateSupportText skips the carrier's support info and goes straight to the
     * contact link.
     */
    private boolean inAppNativeRegistration;
    /**
     * When true, the back key logs out and finishes instead of taking the default back behaviour.
     */
    private boolean initFromWelcome;
    private ProgressDialog progressDialog;
    /**
     * SSO token from the launching intent; when non-empty, performAuth logs in with it instead of
     * the typed credentials and clears it, so it is used once.
     */
    private String ssoAuthToken;
    /**
     * Set by logoutAndFinish and read in onDestroy, which performs the actual logout.
     */
    private boolean shouldLogout;
    /**
     * Set by the link spans just before they open a URL and cleared in onResume; if still set in
     * onDestroy, a forced-close broadcast is sent.
     */
    boolean dialogResumed;
    /**
     * Set once the first-login settings dialog is about to be shown; the back key then exits the
     * activity.
     */
    private boolean showSettingsDialog;
    /**
     * Set by the worker after a successful, uninterrupted login; while false, onDestroy cancels
     * the cloud remote storage manager.
     */
    private boolean authCompleted;

    public AtpAuthActivity()
    {
        carrierKey = "default";
        loginField = null;
        passwordField = null;
        headerText = null;
        linkText = null;
        supportText = null;
        carrierText = null;
        authThread = null;
        authLock = new Object();
        inAppNativeRegistration = false;
        initFromWelcome = false;
        progressDialog = null;
        ssoAuthToken = null;
        shouldLogout = false;
        dialogResumed = false;
        showSettingsDialog = false;
        authCompleted = false;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // When the base class reports the activity as exited, no view is set up at all.
        if (!getExited())
        {
            // Without a carrier list nothing below can be resolved, so the activity logs and
            // finishes.
            if (mApiConfigManager.getCarriers() != null)
            {
                setContentView(R.layout.atp_auth);
                carrierKey = getIntent().getStringExtra("lastSelectedOpco");
                inAppNativeRegistration = getIntent().getBooleanExtra("isInAppNativeRegistration", false);
                initFromWelcome = getIntent().getBooleanExtra("initFromWelcomeActivity", false);
                // Phones are locked to portrait; tablet layouts keep whatever orientation is
                // otherwise requested.
                if (!showTabletUI())
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (TextUtils.isEmpty(carrierKey))
                    carrierKey = "default";
                headerText = ((TextView)findViewById(R.id.atp_header));
                buttons = ((DialogButtons)findViewById(R.id.dialog_buttons));
                loginField = ((TextView)findViewById(R.id.atp_login));
                passwordField = ((TextView)findViewById(R.id.atp_password));
                linkText = ((TextView)findViewById(R.id.atp_link));
               mSpanTokensHelper.enableLinks(linkText);
                supportText = ((TextView)findViewById(R.id.atp_support));
                buttons.setPositiveClickListener(this);
                buttons.setNegativeClickListener(this);
                loginField.addTextChangedListener(this);
                loginField.setOnEditorActionListener(this);
                passwordField.addTextChangedListener(this);
                passwordField.setOnEditorActionListener(this);
                // The show-password checkbox may be absent from the layout, hence the null check.
                CheckBox checkbox = (CheckBox)findViewById(R.id.atp_show_password);
                if (checkbox != null)
                    checkbox.setOnCheckedChangeListener(this);
                // Prefills the last stored user name; the password is never prefilled here except
                // from the intent below.
                loginField.setText(mAuthenticationStorage.getUserName());
                carrierText = ((TextView)findViewById(R.id.atp_carrier));
                List<CarrierDetails> carriers = mApiConfigManager.getCarriers();
                CharSequence spannable;
                // The carrier line is shown only when more than one carrier is configured; with a
                // single carrier it keeps its layout visibility and text. The label is styled
                // through the "##" token, with bold added on tablets.
                if (carriers != null && carriers.size() > 1)
                {
                    carrierText.setVisibility(View.VISIBLE);
                    mSpanTokensHelper.enableLinks(carrierText);
                    CarrierDetails carrierdetails = mApiConfigManager.getCarrierDetails(carrierKey);
                    if (carrierdetails != null)
                    {
                        String carrierLabel = getString(R.string.atp_carrier_label, carrierdetails.getDisplayName());
                        if (showTabletUI())
                            spannable = mSpanTokensHelper.applySpans(carrierLabel, "##",
                                new ForegroundColorSpan(0xff4444ff), new UnderlineSpan(), new StyleSpan(Typeface.BOLD), new AtpAuthActivity$5(this)
                            );
                        else
                            spannable = mSpanTokensHelper.applySpans(carrierLabel, "##",
                                new ForegroundColorSpan(0xff4444ff), new UnderlineSpan(), new AtpAuthActivity$5(this)
                            );
                        if (carrierText != null)
                            carrierText.setText(spannable);
                    }
                }
                // With a carrier URL the link label gets a clickable span that opens it; with no
                // URL or no carrier details, the label is built from the "##" token with no spans.
                CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(carrierKey);
                if (carrierDetails != null) {
                    String carrierUrl = carrierDetails.getCarrierUrl();
                    if (TextUtils.isEmpty(carrierUrl)) {
                        spannable = mSpanTokensHelper.applySpans(getString(R.string.atp_link_label), "##");
                    } else if (showTabletUI()) {
                        spannable = mSpanTokensHelper.applySpans(getString(R.string.atp_link_label), "##", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), new StyleSpan(Typeface.BOLD), new CarrierLinkSpan(this, carrierUrl));
                    } else {
                        spannable = mSpanTokensHelper.applySpans(getString(R.string.atp_link_label), "##", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), new CarrierLinkSpanCompact(this, carrierUrl));
                    }
                } else {
                    spannable = mSpanTokensHelper.applySpans(getString(R.string.atp_link_label), "##");
                }
                if (linkText != null)
                    linkText.setText(spannable);
                updateSupportText();
                // A password or SSO token passed in the intent triggers sign-in right away. For
                // example, an empty "userPassword" with no token does nothing. Both extras are
                // removed first so later reads of the intent no longer carry them.
                if (getIntent().hasExtra("userPassword") || getIntent().hasExtra("ssoAuthToken"))
                {
                    String s = getIntent().getStringExtra("userPassword");
                    ssoAuthToken = getIntent().getStringExtra("ssoAuthToken");
                    if (!TextUtils.isEmpty(s) || !TextUtils.isEmpty(ssoAuthToken))
                    {
                        getIntent().removeExtra("userPassword");
                        getIntent().removeExtra("ssoAuthToken");
                        passwordField.setText(s);
                        startAuth();
                    }
                }
            } else
            {
                mLog.d("AtpAuthActivity", "Carriers==null! Finishing...");
                finish();
            }
        }
    }
    /**
     * Picks what the support view shows. With no carrier details it is hidden. When not in in-app
     * registration and the carrier has support info, that info is shown, linkified if the carrier
     * has support links. Otherwise the carrier's contact URL is shown as a clickable label, or the
     * view is hidden when that URL is empty.
     */
    private void updateSupportText()
    {
        CarrierDetails carrierdetails;
        carrierdetails = mApiConfigManager.getCarrierDetails(carrierKey);
        if (carrierdetails == null)
        {
            if (supportText != null)
                supportText.setVisibility(View.GONE);
            return;
        }
        if (!inAppNativeRegistration)
        {
            String supportInfo = carrierdetails.getSupportInfo();
            String supportLabel = getString(R.string.atp_support_info, supportInfo);
            if (!TextUtils.isEmpty(supportInfo))
            {
                if (supportText != null)
                {
                    supportText.setText(supportLabel);
                    if (carrierdetails.hasSupportLinks())
                    {
                        Linkify.addLinks(supportText, Linkify.ALL);
                        return;
                    }
                }
                // Support info was present, so the contact fallback is skipped even if the view
                // itself is missing.
                return;
            }
        }
        // Without a support text, fall back to the carrier's contact link
        String contactUrl = carrierdetails.getContactUrl();
        if (TextUtils.isEmpty(contactUrl))
        {
            if (supportText != null)
                supportText.setVisibility(View.GONE);
            return;
        }
        mSpanTokensHelper.enableLinks(supportText);
        String contactLabel = getString(R.string.atp_contact_label);
        CharSequence spannable;
        if (!TextUtils.isEmpty(contactUrl))
        {
            if (showTabletUI())
            {
                spannable = mSpanTokensHelper.applySpans(contactLabel, "##", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), new StyleSpan(Typeface.BOLD), new SupportLinkSpan(this, contactUrl));
            } else
            {
                spannable = mSpanTokensHelper.applySpans(contactLabel, "##", new ForegroundColorSpan(0xff4444ff), new UnderlineSpan(), new SupportLinkSpan(this, contactUrl));
            }
        } else
        {
            spannable = mSpanTokensHelper.applySpans(contactLabel, "##");
        }
        if (supportText != null)
            supportText.setText(spannable);
    }

    /**
     * Both fields must be non-empty; this gates the OK button and the keyboard Done action.
     */
    private boolean isFormValid()
    {
        return !TextUtils.isEmpty(loginField.getText()) && !TextUtils.isEmpty(passwordField.getText());
    }

    /**
     * performAuth runs on the worker, so warnings are posted to the UI thread instead of being
     * shown directly.
     */
    private void showWarningOnUiThread(String message)
    {
        runOnUiThread(new ShowWarningRunnable(this, message));
    }

    /**
     * Builds a warning dialog with only an OK button and shows it through the dialog factory; it
     * must be called on the UI thread.
     */
    protected final void showWarning(String message)
    {
        DialogDetails dialogdetails = new DialogDetails(this, DialogDetails.MessageType.WARNING, getString(R.string.warning_title), message, getString(R.string.ok), null, null, null);
        AlertDialog alertdialog = mDialogFactory.createDialog(dialogdetails);
        alertdialog.setOwnerActivity(this);
        mDialogFactory.showDialog(this, alertdialog);
    }

    /**
     * Always dismisses any current dialog first, so show=false only hides and show=true replaces.
     * The new dialog ignores outside touches but can be cancelled with back, which reaches
     * onCancel.
     */
    void showProgressDialog(boolean show)
    {
        dismissProgressDialog();
        if (show)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getText(R.string.atp_signing_in));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOwnerActivity(this);
            mDialogFactory.showDialog(this, progressDialog);
        }
    }

    /**
     * Any exception from dismiss is printed and ignored, so callers can invoke this at any time.
     */
    @Override
    public void dismissProgressDialog()
    {
        if (progressDialog != null)
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
    }

    /**
     * Puts the current carrier back to "default", undoing the carrier that performAuth selected.
     */
    private void resetCarrierConfig()
    {
        if (mApiConfigManager != null)
            mApiConfigManager.setCurrentCarrier("default");
    }

    /**
     * finish only schedules destruction, so setting the flag afterwards is still seen by
     * onDestroy, which does the logout.
     */
    protected final void logoutAndFinish()
    {
        resetCarrierConfig();
        finish();
        shouldLogout = true;
    }

    /**
     * The back key is consumed only when handleBackKey says so; otherwise the base class handles
     * it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackKey())
            handled = true;

        if (!handled)
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    /**
     * From the welcome screen, back logs out and is consumed. Otherwise the activity also exits if
     * the settings dialog was shown, but false is still returned so the default back handling runs
     * too.
     */
    private boolean handleBackKey()
    {
        boolean handled = true;
        if (initFromWelcome)
        {
            logoutAndFinish();
        }
        else
        {
            if (showSettingsDialog)
                exitActivity();
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onDestroy()
    {
        mLog.d("AtpAuthActivity", ".called");
        // Interrupts any running login first, so a late success cannot finish or notify after
        // destruction.
        stopAuthThread();
        // An unfinished sign-in cancels the cloud remote storage manager on a separate thread,
        // keeping that call off the UI thread.
        if (!authCompleted)
        {
            (new Thread(new CancelStorageRunnable(this))).start();
        }
        super.onDestroy();
        if (!getExited())
        {
            if (shouldLogout)
            {
                try
                {
                    mAuthenticationManager.logout();
                }
                catch (ModelException modelexception)
                {
                    mLog.d("AtpAuthActivity", "Exc: %s", new Object[] {
                        modelexception
                    });
                }
            }
            // The user left through a carrier or support link and never returned, so listeners are
            // told the activity was force-closed.
            if (dialogResumed)
            {
                Intent auth = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
                auth.putExtra("activity_force_closed", true);
                sendBroadcast(auth);
            }
        }
    }

    /**
     * Interrupts the worker only when it has started and not yet terminated; performAuth checks
     * the interrupt after login and then skips all success steps. The progress dialog is dismissed
     * in every case.
     */
    final void stopAuthThread()
    {
        synchronized(authLock)
        {
            if (authThread != null) {
                Thread.State threadState = authThread.getState();
                mLog.d("AtpAuthActivity", "stopauth: auth thread state = %s", threadState.toString());
                if (threadState != Thread.State.TERMINATED && threadState != Thread.State.NEW) {
                    authThread.interrupt();
                }
            }
            dismissProgressDialog();
        }
        return;
    }

    /**
     * Runs on the auth worker. It selects the carrier, logs in with the SSO token or the typed
     * credentials, then creates the default repository. It then either records success or turns
     * each login exception into a redirect, a warning screen or a warning dialog.
     */
    public final void performAuth()
    {
        // Clears the previous login state before a new attempt.
        mApiConfigManager.resetLoginState();
        String userName = loginField.getText().toString();
        String password = passwordField.getText().toString();
        String carrierId;
        try
        {
            CarrierDetails carrierdetails = mApiConfigManager.getCarrierDetails(carrierKey);
            // Without carrier details no login is attempted; the generic failure warning is shown.
            if (carrierdetails == null)
            {
                showWarningOnUiThread(getString(R.string.atp_login_failed));
                return;
            }
            // The carrier id is stored both as carrier id and as current carrier; cancel and back
            // later reset the current carrier to "default".
            carrierId = String.valueOf(carrierdetails.getCarrierId());
            mApiConfigManager.setCarrierId(carrierId);
            mApiConfigManager.setCurrentCarrier(carrierId);
            if (ssoAuthToken != null && ssoAuthToken.length() > 0)
            {
                // The token is cleared before the login call, so a retry after failure uses the
                // typed credentials.
                String token = ssoAuthToken;
                ssoAuthToken = null;
                mAtpHelper.loginWithSsoToken(token);
            } else
            {
                mAtpHelper.login(userName, password, carrierId);
            }
            ((DefaultRepositoryManager)getApplicationContext()).createDefaultRepository();
            // If stopAuthThread interrupted the worker, the successful login is left unrecorded
            // and no warning is shown.
            if (!Thread.interrupted())
            {
                authCompleted = true;
                // Read before the listener is notified; a missing "authenticated_once" preference
                // counts as a first login.
                boolean firstLogin = !mPreferencesEndPoint.getBoolean("authenticated_once");
                mAuthenticationStorage.setUserName(userName);
                mAuthenticationStorage.setAuthenticated(true);
                runOnUiThread(new HideKeyboardRunnable(this));
                mAuthenticationListener.onAuthenticated();
                boolean standaloneAuth = getResources().getBoolean(R.bool.standalone_auth);
                // A first login in a non-standalone build opens the data class settings dialog,
                // whose dismissal finishes the activity; otherwise the activity finishes now.
                if (firstLogin && !standaloneAuth)
                {
                    showSettingsDialog = true;
                    runOnUiThread(new SettingsDialogRunnable(this));
                } else
                {
                    finish();
                }
            }
            return;
        }
        catch (AtpExceptions.AtpLoginRedirectToTariffsException e)
        {
            // The redirect hands the location, password and carrier key to TariffsActivity, which
            // can pass them back through the intent extras read in onCreate.
            mAuthenticationStorage.setUserName(userName);
            Intent intent = new Intent(getApplicationContext(), TariffsActivity.class);
            intent.putExtra("Location", e.getLocation());
            intent.putExtra("userPassword", password);
            intent.putExtra("lastSelectedOpco", carrierKey);
            startActivity(intent);
            finish();
            return;
        }
        catch (AtpExceptions.AtpAccountReadOnlyTerminated e)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("TITLE", R.string.warning_title);
            bundle.putInt("HEAD", R.string.account_read_only_terminated);
            bundle.putInt("BUTTON", R.string.warning_button);
            // DO_LOGOUT asks the warning screen to log the user out once the terminated-account
            // message is shown.
            bundle.putBoolean("DO_LOGOUT", true);
            Intent intent = new Intent(getApplicationContext(), WarningActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }
        catch (AtpExceptions.AtpLoginFailedException e)
        {
        }
        catch (AtpExceptions.AtpLoginUnauthorizedException e)
        {
            showWarningOnUiThread(getString(R.string.atp_login_unauthorized));
            return;
        }
        catch (ModelException e)
        {
            // A 413 code is reported like an unauthorized login
            if (String.valueOf(413).equals(e.getCode()))
            {
                showWarningOnUiThread(getString(R.string.atp_login_unauthorized));
                return;
            }
        }
        showWarningOnUiThread(getString(R.string.atp_login_failed));
    }

    @Override
    public void onClick(View view)
    {
        // Any other click (the negative button) resets the carrier and leaves.
        if (view.getId() == R.id.button_ok)
            startAuth();
        else
        {
            resetCarrierConfig();
            exitActivity();
        }
    }

    /**
     * The progress dialog is shown on the UI thread before the worker starts; the thread is
     * created under authLock so stopAuthThread never sees a half-set field.
     */
    private void startAuth()
    {
        showProgressDialog(true);
        synchronized(authLock)
        {
            authThread = new Thread(new AuthRunnable(this));
            authThread.start();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    /**
     * Re-evaluated after every edit of either field, so OK is enabled only while both are filled.
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        buttons.setPositiveEnabled(isFormValid());
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        boolean handled;
        // Returning true consumes the action, so the keyboard does nothing further.
        if (actionId == EditorInfo.IME_ACTION_DONE && isFormValid())
        {
            handled = true;
        } else
        {
            handled = false;
        }
        if (handled)
        {
            startAuth();
        }
       return handled;
    }

    /**
     * Rebuilds the support text when a selection changes; carrierKey itself is not changed here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
    {
        updateSupportText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Configuration changes can reset orientation, so phones get the portrait lock again.
        if (!showTabletUI())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Cancelling the progress dialog aborts the login and leaves the activity.
     */
    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        stopAuthThread();
        exitActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
    {
        // A checked box removes the transformation so the password shows as plain text; unchecked
        // masks it again. The cursor position is saved and restored because changing the
        // transformation can move it.
        TransformationMethod transformationMethod = null;
        if (!isChecked)
            transformationMethod = PasswordTransformationMethod.getInstance();
        int selection = passwordField.getSelectionStart();
        passwordField.setTransformationMethod(transformationMethod);
        if (passwordField instanceof EditText)
            ((EditText)passwordField).setSelection(selection);
    }

    @Override
    protected void doAuthOnResume()
    {
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authresponsestage, boolean flag)
    {
    }

    @Override
    protected void refreshViews(boolean flag)
    {
    }

    @Override
    public void onDataClassSettingUpdated(DataClass adataclass[])
    {
    }

    @Override
    public boolean isTwoPane()
    {
        return false;
    }

    /**
     * Dismissing the settings dialog ends the sign-in activity.
     */
    @Override
    public void onDialogDismissed()
    {
        finish();
    }

    @Override
    public void onDialogBackKeyPressed()
    {
        // Back inside the settings dialog follows the activity's back rules; showSettingsDialog is
        // set by then, so the activity exits.
        handleBackKey();
    }

    @Override
    public void onDialogShown()
    {
        // Hides the dialog's extra view when the config asks for it.
        if (mApiConfigManager.isDialogExtraHidden())
            findViewById(R.id.dialog_extra_view).setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The user is back, so a later destroy is no longer treated as a force close after leaving
        // through a link.
        dialogResumed = false;
        Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
        intent.putExtra("app_in_registration_process", true);
        sendBroadcast(intent);
    }

    @Override
    public final void exitActivity()
    {
        // Standalone builds just finish; other builds use the base class exit.
        boolean standaloneAuth = getResources().getBoolean(R.bool.standalone_auth);
        if (!standaloneAuth)
            super.exitActivity();
        else
            finish();
    }
}
