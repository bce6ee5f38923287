/*
 * Signs a user in with a phone number (MDN) and password, provisions the account through a NAB
 * service handler, and then routes to sign-up, the main screen, or back to the caller depending on
 * each service result. onCreate picks the response handler from the intent, initView fills the
 * number field and wires the button, and a valid click leads to provisionApp. provisionApp saves
 * the credentials and issues GET_ACCOUNT_SUMMARY or GET_APP_TOKENS. onNabCallSuccess and
 * onNabCallFail then dispatch on the action or error code. resetApp issues RESET_APP, whose
 * success clears state and calls provisionApp again. The shared fields manualDeviceMdn, password,
 * obj, serviceCall and responseHandler carry state between these steps.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager.ApiConfigManagerChangeListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater.ConfigChangedType;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.IAuthInterface;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.SncConfigDownloadCallBack;
import com.bridato.syncdrive.android.model.nab.Util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.SncConfigTask;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.MemoriesUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.LocalContentsTask;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class WifiLogin extends NabBaseActivity implements ApiConfigManagerChangeListener, NabResultHandler {

	/**
	 * Read from the "service_call" extra and echoed back to the caller on GET_APP_TOKENS success.
	 * When it is empty, provisionApp can take the first-login branch. RESET_APP clears it.
	 */
	private String serviceCall = null;
	/**
	 * Passed to global config download tasks, which report a download failure to it as message 1.
	 */
	private WifiLogin.ConfigHandler wHandler = new WifiLogin.ConfigHandler(this);
	private static final String LOG_TAG = WifiLogin.class.getSimpleName();
	private CustomAlertDialog alertDialog;
	/**
	 * Ensures only the first qualifying config change schedules finish(), even if the listener
	 * fires several times.
	 */
	private boolean confListenerAlreadyTriggered = false;
	ErrorDisplayer errorDisplayer;
	/**
	 * Read by provisionApp to force the first-login branch and by onActivityResult to open the
	 * main activity before finishing.
	 */
	private boolean launchMainActivity;
	/**
	 * Either deserialized from the "Handler" extra or built by createDefaultResponseHandler. Being
	 * non-null makes provisionApp request app tokens instead of an account summary, and makes a
	 * successful SNC download report authentication.
	 */
	private IAuthInterface responseHandler;

	
	@Inject
	AuthenticationStorage mAuthenticationStorage;
	@Inject
	LocalMediaScanner mLocalMediaScanner;
	@Inject
	ServerMessageStore mServerMessageStore;
	@Inject
	PreferencesEndPoint mPep;
	@Inject
	LogOutTaskFactory mLogOutTaskFactory;
	@Inject
	ToastFactory mToastFactory;
	@Inject
	DownloadGlobalConfigTaskFactory mDownloadGlobalConfigTaskFactory;
	@Inject
	DialogFactory mDialogFactory;
	@Inject
	NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
	@Inject
	ErrorDisplayFactory mErrorDisplayFactory;
	@Inject
	IntentActivityManager mIntentActivityManager;
	@Inject
	MemoriesUtils mMemoriesUtils;
	@Inject
	SpanTokensHelper mSpanTokensHelper;
	@Inject
	SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
	@Inject
	AtpHelper mAtpHelper;
	@Inject
	AuthenticationListener mAuthenticationListener;
	@Inject
	AsyncTaskHandler mAsyncTaskHandler;
	@Inject
	Provider<LocalDescriptionChecker> mLocalDescriptionCheckerProvider;

	WifiLogin context;
	NabSyncServiceHandler serviceHandler = null;
	/**
	 * Parsed account summary. GET_LAST_SYNC_TIME dereferences it, so a GET_ACCOUNT_SUMMARY success
	 * must have set it first.
	 */
	SignUpObject obj;
	/**
	 * Normalized number typed or prefilled by the user. provisionApp may prepend a country code to
	 * it in place.
	 */
	String manualDeviceMdn = null;
	String password;
	Button signInButton;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Tablets are locked to landscape. Phones are locked to portrait unless the tablet flow is
		// enabled, in which case orientation is left free.
		if(mBaseActivityUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}else if(!mApiConfigManager.isTabletFlowEnabled()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		serviceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
		context = this;
		serviceCall = getIntent().getStringExtra("service_call");

		
		setContentView(R.layout.wifi_login);
		
		// Without "use_def_res_handler" the handler comes from the serialized "Handler" extra, and
		// is null if that extra is absent.
		if(!getIntent().getBooleanExtra("use_def_res_handler",false)){
			responseHandler = (IAuthInterface)getIntent().getSerializableExtra("Handler");
		} else {
			responseHandler = createDefaultResponseHandler();			
		}
		serviceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
		context = this;

		serviceCall = getIntent().getStringExtra("service_call");
	}

	@Override
	public void initView() {
		// In the tablet flow, both the title and the number prefill follow tablet rules.
		if(mApiConfigManager.isTabletFlowEnabled()){
			((TextView)findViewById(R.id.login_title)).setText(getString(R.string.wifi_login_title));

		}
		final EditText text = (EditText) findViewById(R.id.phone_number);

		// Tablet layouts prefill only once provisioned, from the provisioned MDN. Phones always
		// try the device MDN.
		if(mBaseActivityUtils.isTablet() || mApiConfigManager.isTabletFlowEnabled()){
			if(mNabUtil.isStateProvisioned()){
				manualDeviceMdn = mNabUtil.getProvisionedMDN();
			}

		}else {
			manualDeviceMdn	= mNabUtil.getDeviceMdn();
		}

		// Phones show the display-formatted number and lock the field so the device number cannot
		// be edited. Tablets show the raw number and keep it editable.
		if(manualDeviceMdn != null && !manualDeviceMdn.equals("")){
			if(mBaseActivityUtils.isTablet() || mApiConfigManager.isTabletFlowEnabled()){
				text.setText(manualDeviceMdn);
			}else{
				text.setText(mNabUtil.getDisplayMdn(manualDeviceMdn));
				text.setTextColor(Color.WHITE);
				text.setEnabled(false);
				text.setFocusable(false);
			}
		}

		password = null;
		final EditText passwordText = (EditText) findViewById(R.id.password);
		signInButton = (Button) findViewById(R.id.sign_in_button);

		CheckBox remember = (CheckBox) findViewById(R.id.password_checkbox);

		TextView agreement = (TextView) findViewById(R.id.agreement_text);
		mSpanTokensHelper.enableLinks(agreement);
		String agreementText;
		if(mBaseActivityUtils.isTablet()){
			agreementText = getString(R.string.agreement_text_tablet);
		}
		else{
			agreementText = getString(R.string.agreement_text);
		}

		// The URL is the token marked by "##" in the agreement string. If none is found, the
		// laid-out text is kept without link spans.
		String url = (String) mSpanTokensHelper.getTokenText(agreementText, "##");
		if(!TextUtils.isEmpty(url)){
			CharSequence spannableString = 
					mSpanTokensHelper.applySpans(agreementText, "##", 
							new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
							new StyleSpan(Typeface.NORMAL),
							new LinksClickableSpan(url,getApplicationContext()));
			agreement.setText(spannableString);
		}

		signInButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {

				// Both fields must be non-blank after trimming. The number is stored trimmed, but
				// the password is stored as typed.
				if (text.getText() != null && text.getText().toString().trim().length() > 0
						&& passwordText.getText() != null && passwordText.getText().toString().trim().length() > 0) {

					// The number is formatted first and only then validated. For example, a
					// 10-digit entry passes isValidMdn and reaches provisionApp.
					manualDeviceMdn = text.getText().toString().trim();
					manualDeviceMdn = mNabUtil.formatMDN(manualDeviceMdn);
					password = passwordText.getText().toString();

					if (!isValidMdn(manualDeviceMdn)) {
						mToastFactory.makeText(R.string.invalid_mdn, Toast.LENGTH_SHORT).show();
						return;
					}
					// A tablet whose linked MDN differs asks for confirmation and resets the app.
					// Every other device provisions directly.
					if (mBaseActivityUtils.isTablet() && mNabUtil.checkTabletLinkedMdnChange(manualDeviceMdn)) {
						handleMdnChange();
					} else {
						provisionApp();
					}
				} else {
					// A blank number is reported first. The password prompt appears only when a
					// number was entered.
					if (text.getText().toString().trim().length() == 0) {
						mToastFactory.makeText(R.string.enter_mdn, Toast.LENGTH_SHORT).show();
					} else {
						mToastFactory.makeText(R.string.enter_password, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Changing the input type can move the cursor, so its position is saved and
				// restored around the change.
				int pos = passwordText.getSelectionStart() ;
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | ( isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
				passwordText.setSelection(pos);
			}			
		});

		// The terms link exists only on tablets. The view is null-checked because the layout may
		// not contain it.
		if (mBaseActivityUtils.isTablet()) {
			TextView termsAgreement = (TextView) findViewById(R.id.terms_text);
			final String learnTextTablet = getString(R.string.terms_text_tablet);
			CharSequence spannable = mSpanTokensHelper.applySpans(learnTextTablet, "##",
					new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
					new TosClickableSpan(mActivityLauncher, getApplicationContext()));
			if (null != termsAgreement) {
				termsAgreement.setText(spannable);
				termsAgreement.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Confirming the warning runs resetApp, whose RESET_APP success provisions again with the new
	 * number.
	 */
	void handleMdnChange() {
		String message = getString(R.string.mdn_change_message, mNabUtil.getDisplayMdn(manualDeviceMdn));
		showAlertDialog(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				resetApp();
			}
		});
	}

	void provisionApp() {
		// adding a default country code.
		if (manualDeviceMdn != null) {
			// assume there won't be any numbers longer than 10 digits. 
			if (manualDeviceMdn.length() < 11) {
				// For example, "5551234567" (10 digits) becomes "15551234567". An 11-digit entry
				// is left as is.
				manualDeviceMdn = "1" + manualDeviceMdn;
			}
		}
		// The same normalized number is sent as both the login username and the account name.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginUsername", manualDeviceMdn);
		params.put("loginPassword", password);
		params.put("accountName", manualDeviceMdn);
		params.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());

		// A new device MDN is sent only when a change was detected on an already provisioned
		// state.
		if (mNabUtil.isMDNChangeDetected() && mNabUtil.isStateProvisioned()) {
			params.put("newMdn", mNabUtil.getDeviceMdn());
		}

		//Save Credentials
		saveCredentialstoPreferences(manualDeviceMdn,password);

		// The progress dialog is dismissed later by the success or failure callbacks.
		showProgressDialog(getString(R.string.signing_in));

		SharedPreferences prefs = mNabUiUtils.getNabPreferences();

		// First-login branch: there is no pending service call, and the user is not logged out (or
		// the main activity is forced). With a response handler it fetches tokens; otherwise it
		// fetches the account summary, flagged with the tablet type.
		if (TextUtils.isEmpty(serviceCall) &&
				(!mNabUiUtils.hasTheUserBeenLoggedOut() || launchMainActivity)) {

			if (responseHandler != null) {
				params.put("Handler", responseHandler);
				serviceHandler.makeServiceCall(NabActions.GET_APP_TOKENS, params);
			} else {
				params.put("device_tablet_type", mBaseActivityUtils.isTablet());
				serviceHandler.makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, params);

			}

		} else {
			// Re-login branch: tokens are fetched with an endpoint update. A logged-out user
			// additionally has settings restored.
			params.put("ACTION_WSG_UPDATE_ENDPOINTS", true);
			serviceHandler.makeServiceCall(NabActions.GET_APP_TOKENS, params);

			if (mNabUiUtils.hasTheUserBeenLoggedOut() && !launchMainActivity) {
				if (mAuthenticationStorage.isAccountOnHold()) {
					// For an account on hold, the global config is re-downloaded, and a failure is
					// reported through wHandler.
					mAsyncTaskHandler.executeAsyncTask(mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(wHandler));
				}
				// A comma-separated list such as "contacts,calls" enables each named setting. The
				// list is then cleared so it is not applied twice.
				String dataClassesToSync = prefs.getString("selected_dataclasses", null) ;
				if(dataClassesToSync != null && dataClassesToSync.trim().length() > 0){
					String[] dataClasses =  dataClassesToSync.split(",");
					updateSettingsTableForDataClasses(dataClasses);
				}
				Editor editor = prefs.edit();
				editor.putString("selected_dataclasses", null);
				editor.commit();
				mPep.putInt("quick_start_view_status", 1);
			}
		}
	}

	/**
	 * Sets the value of each named setting row to 1, matching rows by name.
	 */
	private void updateSettingsTableForDataClasses(String[] dataClasses) {
		for(String dataclass:dataClasses){
			ContentValues values = new ContentValues();
			values.put("name", dataclass);
			values.put("value", 1);
			SettingsTable.updateSettingByName(getApplicationContext().getContentResolver(), dataclass, values);
		}
	}

	/**
	 * The second argument is written under "loginPassword"; provisionApp passes the typed
	 * password. SAVED_TIME records when the entry was written.
	 */
	private void saveCredentialstoPreferences(String deviceMDN, String randomRootFolderName) {
		SharedPreferences prefs = mNabUiUtils.getNabPreferences();
		Editor editor = prefs.edit();
		editor.putString("loginUsername", deviceMDN);
		editor.putString("loginPassword", randomRootFolderName);
		editor.putLong("SAVED_TIME", System.currentTimeMillis());
		editor.commit();
	}

	@Override
	public void onNabCallSuccess(NabActions action, Map<String, Object> resultData) {
		// The dialog is dismissed here only when a previous summary needed provisioning. The other
		// branches dismiss it themselves where needed.
		if(obj != null && obj.needProvision)
			dismissProgressDialog();

		mLog.d(LOG_TAG, "onNabCallSuccess, action: %s", action);

		switch (action) {
		case GET_ACCOUNT_SUMMARY:
			// Created here so launchSignupFlowIfDVExistsOrShowError can show its error through it.
			errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);

			if (resultData != null && resultData.size() > 0) {
				boolean needTabletSignup = mApiConfigManager.isTabletFlowEnabled() || mBaseActivityUtils.isTablet();

				// A server-side MDN change skips parsing and opens the main activity directly.
				if (resultData.containsKey("serverProcessMDNChange")) {
					mActivityLauncher.launchMainActivity(this, getIntent());
					break;
				}

				obj = SignUpObject.parseSignUpGetAccountSummaryResponse(this, resultData);

				// For either of the two checked status codes, the status and the optional
				// days-to-reactivate value are stored in ch_prefs, and both sync and the account
				// are put on hold.
				if (resultData.containsKey("dvAccountStatusCode")) {
					int status = (Integer) resultData.get("dvAccountStatusCode");
					if (status == 4548 || 
							status == 4546) {
						SharedPreferences prefs = context.getSharedPreferences("ch_prefs", MODE_PRIVATE);
						if (resultData.containsKey("daystoreactivatedv")) {
							String deactivation = (String) resultData.get("daystoreactivatedv");
							prefs.edit().putString("daystoreactivatedv", deactivation).commit();
						}

						prefs.edit().putInt("dvAccountStatusCode", status).commit();
						mSyncConfigurationPrefHelper.setSyncOnHold(true);
						mAuthenticationStorage.setAccountOnHold(true);
					}
				}
				// Tablets go to data-class sign-up or an error. Phones go to sign-up when the lcid
				// is missing, provisioning is needed, or the account is on hold; otherwise test()
				// continues the login.
				if (needTabletSignup) {
					launchSignupFlowIfDVExistsOrShowError();
				} else {
					if (TextUtils.isEmpty(obj.lcid) || obj.needProvision || mAuthenticationStorage.isAccountOnHold()) {
						mActivityLauncher.launchNewSignUpFlow(this, obj);
					} else {
						test();
					}


				}
			} else {
				errorDisplayer.showErrorDialog("Could not Authenticate.Please try again Later.");
			}
			break;

		case GET_LAST_SYNC_TIME:
			// Looks up the "contacts" count in the results_0 table. hasContacts becomes true only
			// for a positive count: "0" or an empty value leaves it false.
			@SuppressWarnings("unchecked")
			Hashtable<String, String> tab0 = (Hashtable<String, String>) resultData.get("results_0");
			if (tab0 != null && tab0.size() > 0) {
				String numContacts = tab0.get("contacts");
				boolean hasEntries = !TextUtils.isEmpty(numContacts) && Integer.parseInt(numContacts) > 0;
				obj.hasContacts = hasEntries;
			}

			mLog.d(LOG_TAG, "nab result obj.hasContacts=%b, obj.hasCalls=%b", obj.hasContacts,obj.hasCalls);


			dismissProgressDialog();

			boolean needTabletSignup = mApiConfigManager.isTabletFlowEnabled() || mBaseActivityUtils.isTablet();

			if (needTabletSignup){

				mActivityLauncher.launchTabletSignupDataClasses(this, obj);
			} else {
				mActivityLauncher.launchNewSignUpFlow(this, obj);
			}

			break;

		case GET_APP_TOKENS:
			// The caller receives RESULT_OK with the original serviceCall. A logged-out user first
			// gets the account re-added and full sync requested.
			Intent intent = new Intent();
			intent.putExtra("service_call", serviceCall);
			setResult(Activity.RESULT_OK, intent);

			if (mNabUiUtils.hasTheUserBeenLoggedOut()) {
				addAccountIfNotPresent();
				setContactsSyncToFullSync();
			}

			finish();
			break;

		case RESET_APP:
			// sync server global config
			mAsyncTaskHandler.executeAsyncTask(mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(wHandler));

			// Clearing the hold, serviceCall and responseHandler steers provisionApp toward the
			// account summary, unless the user still counts as logged out.
			mAuthenticationStorage.setAccountOnHold(false);
			serviceCall = null;
			responseHandler = null;

			// provision with the MDN that was specified by the user
			if (!mBaseActivityUtils.isTablet() && manualDeviceMdn == null) {
				manualDeviceMdn = mNabUtil.getDeviceMdn();
			}

			provisionApp();

			Toast.makeText(getApplicationContext(), getString(R.string.app_reset_done), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}	
	}

	/**
	 * With no lcid there is no account to sign up. The button is re-enabled so the user can retry.
	 */
	private void launchSignupFlowIfDVExistsOrShowError() {
		if (TextUtils.isEmpty(obj.lcid)) {
			dismissProgressDialog();
			errorDisplayer.showErrorDialog(getString(R.string.no_account_error));
			signInButton.setEnabled(true);
		} else {
			mActivityLauncher.launchTabletSignupDataClasses(this, obj);
		}
	}

	/**
	 * Stores FULL_SYNC=true in the NAB preferences. This is called only after app tokens were
	 * fetched for a logged-out user.
	 */
	private void setContactsSyncToFullSync() {
		SharedPreferences prefs = mNabUiUtils.getNabPreferences();
		Editor edit = prefs.edit();
		edit.putBoolean("FULL_SYNC", true);
		edit.commit();
	}

	@Override
	public void onNabCallFail(NabException e) {
		// This callback may arrive off the UI thread, so all dialog and view work is posted with
		// runOnUiThread.
		errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);

		final NabException finalException = e;
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
				if (!mBaseActivityUtils.isTablet()) {
					// Phones drop the number, so a later RESET_APP reloads the device MDN.
					manualDeviceMdn = null;
				}
				// 15: the signed-in number does not match the device number
				if (finalException.getErrorCode() == 15) {
					String msg = getString(R.string.mdn_mismatch_message, mNabUtil.getDisplayMdn(mNabUtil.getDeviceMdn()));
					showAlertDialog(msg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog(getString(R.string.signing_in));
							resetApp();
						}
					});
				} else {
					// Looks the button up again instead of using the field, and skips it if it is
					// absent.
					Button signInButton = (Button) findViewById(R.id.sign_in_button);
					if (signInButton != null)
						signInButton.setEnabled(true);
					errorDisplayer.showErrorDialog(finalException);
				}
			}
		});

		// Runs at once on the calling thread. Unprovisioned tablets lose the stored phoneNumber,
		// so it is not prefilled from a failed attempt.
		SharedPreferences prefs = getSharedPreferences("ch_prefs", MODE_PRIVATE);
		if ((mBaseActivityUtils.isTablet() || mApiConfigManager.isTabletFlowEnabled())
				&& !mNabUtil.isStateProvisioned()) {
			prefs.edit().remove("phoneNumber").commit();
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMemoriesUtils.cleanUp();
		// Unbinds the service handler and removes the config listener that test() or
		// handleWifiLoginPostExecuteForSncDownload may have added.
		if (serviceHandler != null) {
			serviceHandler.unBindService();
		}
		if (mApiConfigManager != null) {
			mApiConfigManager.removeConfigChangeListener(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Both OK and CANCELED finish, passing back back_key_action (default 0). Any other result
		// code leaves the activity open.
		if(resultCode == Activity.RESULT_OK){
			if (launchMainActivity) {
				mActivityLauncher.launchMainActivity(this, getIntent());
			}
			handlePrevBackKeyAction(resultCode, data);
			finish();
		}
		else if(resultCode == Activity.RESULT_CANCELED){
			handlePrevBackKeyAction(resultCode, data);
			finish();
		}
	}

	private void handlePrevBackKeyAction(int resultCode, final Intent data) {
		setResultData(resultCode, data != null ? data.getIntExtra("back_key_action", 0) : 0);
	}

	/**
	 * Response handler used when the caller asks for the default one.
	 */
	private IAuthInterface createDefaultResponseHandler(){
		// On success with a NabAtpHelper, a missing lcid or sl_token in ch_prefs pauses transfers;
		// otherwise an SNC config download runs, and its result goes to
		// handleWifiLoginPostExecuteForSncDownload. Any other helper type makes success do
		// nothing, and failure always pauses transfers.
		return new IAuthInterface() {

			@Override
			public void success() {
				if (mAtpHelper instanceof NabAtpHelper) {
					SharedPreferences prefs = getSharedPreferences(
							"ch_prefs", MODE_PRIVATE);
					String lcid = prefs.getString(
							"lcid", null);
					String seconds_lived = prefs.getString(
							"sl_token", null);

					if (TextUtils.isEmpty(lcid)
							|| TextUtils.isEmpty(seconds_lived)) {
						mAuthenticationListener.pauseTransfers(true);
					} else {
						new
						SncConfigTask(mLog,mAtpHelper,getApplicationContext(),new SncConfigDownloadCallBack() {

							@Override
							public void sncConfigDownloadSuccess(Exception e) {
								handleWifiLoginPostExecuteForSncDownload(e);
							}

						}).execute();					}
				}
			}

			@Override
			public void failure(int statusCode) {
				mAuthenticationListener.pauseTransfers(true);
			}

		};
	}

	/**
	 * With a NabAtpHelper the SNC config is downloaded. Otherwise the activity waits for a config
	 * update, which onConfigChanged answers with finish().
	 */
	private void test() {
		if(mAtpHelper instanceof NabAtpHelper){
			new SncConfigTask(mLog,mAtpHelper,this,new SncConfigDownloadCallBack(){

				@Override
				public void sncConfigDownloadSuccess(Exception e) {
					handleWifiLoginPostExecuteForSncDownload(e);
				}} ).execute();
		}
		else{
			mApiConfigManager.addConfigChangeListener(this);
			mIntentActivityManager.requestConfigUpdate();
		}
	}

	/**
	 * A download error pauses transfers. On success, a present response handler reports
	 * authentication; otherwise the activity waits for a config change to finish.
	 */
	void handleWifiLoginPostExecuteForSncDownload(Exception e) {
		if(e!=null){
			mAuthenticationListener.pauseTransfers(true);
		} else {
			if(responseHandler != null){
				mAuthenticationListener.onAuthenticated();
			} else {
				mApiConfigManager.addConfigChangeListener(this);
				mIntentActivityManager.requestConfigUpdate();
			}
		}
	}

	/**
	 * Accepts 11 characters starting with "1" or exactly 10 characters. For example, "15551234567"
	 * passes, "25551234567" fails and "555123456" fails.
	 */
	boolean isValidMdn(String mdnToBeValidated){
		return (mdnToBeValidated.length() == 11 && (mdnToBeValidated
				.startsWith("1"))) || (mdnToBeValidated.length() == 10);
	}

	@Override
	public void onConfigChanged(ConfigChangedType type) {
		// Only client-level changes finish the activity. finish() is posted to the UI thread
		// because the callback thread is not guaranteed.
		if (type == ApiConfigUpdater.ConfigChangedType.CLIENT || type == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT) {
			mLog.e(LOG_TAG,"onConfigChanged= %s", type);
			if (!confListenerAlreadyTriggered) {
				confListenerAlreadyTriggered = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}
	}

	/**
	 * Dismisses the pending dialog, logs out, rescans local contents, and then requests RESET_APP,
	 * whose success handler provisions again.
	 */
	void resetApp() {
		mDialogFactory.dismissDialog(this, alertDialog);

		runLogoutTask();

		mAsyncTaskHandler.executeAsyncTask(new LocalContentsTask(getApplicationContext(), mLog, mLocalDescriptionCheckerProvider, null));
		serviceHandler.makeServiceCall(NabActions.RESET_APP, null);
	}

	private void runLogoutTask() {
		// With a null Handler, onReceiveResult runs on the thread that sends the result. After
		// logout it restarts sync and rescans media.
		ResultReceiver resultReceiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				((SyncDrive) getApplication()).restartSync();
				mLocalMediaScanner.rescan();
			}
		};

		mLogOutTaskFactory.create(getApplicationContext(), false, resultReceiver, false).execute();
	}

	@SuppressLint("HandlerLeak")
	class ConfigHandler extends Handler {

		private final WeakReference<WifiLogin> loginRef;

		ConfigHandler(WifiLogin login) {
			loginRef = new WeakReference<WifiLogin>(login);
		}

		@Override
		public void handleMessage(Message msg) {
			final WifiLogin requester = loginRef.get();
			if (requester == null) {
				return;
			}

			switch (msg.what) {
			case 1:
				requester.mErrorDisplayFactory.newErrorDisplayer(requester).showSncConfigDownloadFailureDialog(null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a non-cancelable warning whose OK runs btnListener. Cancel finishes the activity and,
	 * on HONEYCOMB or older, first broadcasts a local finish action. The dialog is kept in
	 * alertDialog so resetApp can dismiss it.
	 */
	void showAlertDialog(String msg, DialogInterface.OnClickListener btnListener) {
		String title = getString(R.string.mdn_change_title);
		DialogDetails dialogDetails = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, msg,
				getString(R.string.dialog_ok), btnListener, getString(R.string.dialog_cancel), null);
		dialogDetails.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Broadcast the finish action
				if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
					Intent mIntent = new Intent();
					mIntent.setAction("com.vcast.mediamanager.SendFinishAction");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
				}
				finish();
			}
		});

		alertDialog = mDialogFactory.createDialog(dialogDetails);
		alertDialog.setCancelable(false);
		alertDialog.setOwnerActivity(this);
		mDialogFactory.showDialog(this, alertDialog);
	}
}
