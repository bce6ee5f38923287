/*
 * Handles the getTokens action: it makes sure the account service is installed and initialized,
 * gets an SSO token and the account details through asynchronous callbacks, then runs a WSG
 * operation whose tokens are stored in session and shared preferences. handleEventInternal drives
 * the sequence. initializeService starts a Looper thread, and that thread's callback fills in the
 * manager fields and sets the init flags the caller polls. getSSOToken waits on tokenAvailable and
 * tokenNotFound, which are set by the response handler or by isServiceAvaiable. tokenNotFound
 * means an install PendingIntent or an activity Intent was put in the event response instead of a
 * token. The flags are fields, two of them static, so they carry state between calls.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.torsavio.android.Session;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsgModel.Tokens;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;
import com.galsavik.mhood.services.JioServiceManager;
import com.galsavik.mhood.services.JioServiceManager$JioServiceInitCallback;
import com.galsavik.mhood.services.api.accounts.account.AccountInfo;
import com.galsavik.mhood.services.api.accounts.account.AccountManager;
import com.galsavik.mhood.services.api.accounts.authentication.AuthenticationManager;
import com.galsavik.mhood.services.api.authorization.JioSecurityException;
import com.galsavik.mhood.services.api.common.JioException;
import com.galsavik.mhood.services.api.common.JioResponseHandler;

import java.util.Date;
import java.util.Hashtable;

public class RILTokenHandler extends AbstractWsgHandler implements
		SyncServiceConstants, Params {

	static final String LOG_TAG = RILTokenHandler.class.getSimpleName();
	private boolean isLogEnabled = false;
	/**
	 * Set true once initialization has ended, whether it worked or not. The caller spins on it, so
	 * every init path, failures included, must set it.
	 */
	volatile boolean rilServiceInitialized = false;
	/**
	 * Set by isServiceAvaiable when the install check fails. handleEventInternal clears it and the
	 * manager so the next event checks again.
	 */
	private boolean rilServiceNotInstalled = false;
	/**
	 * Always set together with rilServiceInitialized: when initialize throws, when onInitFailed
	 * runs, or when no authentication manager is returned.
	 */
	volatile boolean rilServiceInitFailed = false;
	private Event event;

	private static final String COUNTRY_CODE = "91";

	private String rilEmail;
	private String rilMobileNumber;
	private String accountName;

	AccountManager mAccountManager;
	AuthenticationManager mAuthenticationManager;

	Preferences sessionPrefs;
	Context fAndroidContext;
	String token;
	/**
	 * Written by mAccountResponseHandler on another thread and polled by fectchRILAccountSummary,
	 * hence volatile.
	 */
	volatile AccountInfo accountInfo;
	volatile boolean accountActivityRequested;

	/**
	 * Cookie returned with the SSO token; it is forwarded as lb-cookie only when non-empty.
	 */
	String lbCookie;

	/**
	 * Static, so all instances share these flags. They are reset at the start of each event and
	 * before each token request.
	 */
	static boolean tokenAvailable = false;
	static boolean tokenNotFound = false;

	private SyncplatformServiceException exception;

	public RILTokenHandler() {
		super(null);
	}

	/**
	 * Resets the per-event state, then runs init, the SSO lookup and the token exchange in that
	 * order. An early return without an exception leaves an install or activity intent in the
	 * event response.
	 */
	@Override
	protected void handleEventInternal(Event event,
			ServiceReference serviceReference)
			throws SyncplatformServiceException {
		// Re-read for each event because the callbacks and updateSessionWithTokens use these
		// fields.
		fAndroidContext = (Context) fContext.getService(Context.class
				.getName());
		sessionPrefs = ((Session) fContext.getService(Session.class
				.getName())).getPreferences();

		exception = null;
		tokenAvailable = false;
		tokenNotFound = false;
		rilServiceNotInstalled = false;
		this.event = event;
		rilServiceInitFailed = false;

		if (!"sp/action/reliance/getTokens".equals(event.getAction())) {
			return;
		}

		// Initialization is asynchronous. The loop ends once a callback, the init thread's catch,
		// or isServiceAvaiable (when not installed) sets rilServiceInitialized. One retry is made
		// if the first attempt reports failure.
		if (mAuthenticationManager == null) {
			log.logDebug(LOG_TAG, "AuthenticationManager Not initalized  reInitializing ");
			initializeService();
			while (!rilServiceInitialized) {
			}

			if (rilServiceInitFailed) {
				rilServiceInitialized = false;
				rilServiceInitFailed = false;
				initializeService();
				while (!rilServiceInitialized) {
				}
			}
		}

		// The install PendingIntent is already in the response. Clearing the flags and the manager
		// makes the next event check installation again.
		if (rilServiceNotInstalled) {
			log.logDebug(LOG_TAG, "Service  Not Installed");
			rilServiceInitialized = false;
			rilServiceNotInstalled = false;
			mAuthenticationManager = null;
			return;
		}

		// Reached only when the retry also failed.
		if (rilServiceInitFailed) {
			throw new SyncplatformServiceException(ErrorCodes.UNABLE_TO_CONNECT_JIO_WORLD);
		}

		// getSSOToken can also find the service missing or get an activity request; the event then
		// carries the intent and no exception is thrown.
		getSSOToken(event);
		if (rilServiceNotInstalled) {
			log.logDebug(LOG_TAG, "Service  Not Installed");
			rilServiceInitialized = false;
			rilServiceNotInstalled = false;
			mAuthenticationManager = null;
			return;
		} else if (tokenNotFound) {
			return;
		}
		if (accountName == null) {
			throw new SyncplatformServiceException(ErrorCodes.USER_INVALID);
		}

		// getTokens throws with the gateway's result code on failure. token is cleared after
		// success, so the next event must fetch a fresh one.
		try {
			getTokens(event);
			event.setResultCode(0);
			token = null;
		} catch (SyncplatformServiceException e) {
			log.logInfo(LOG_TAG, "Exception Code is :%d ", e.getErrorCode());
			throw e;
		}

	}

	/**
	 * When the service is not installed no thread starts; isServiceAvaiable sets
	 * rilServiceInitialized itself, so the caller's wait still ends.
	 */
	private void initializeService() {


		if (!isServiceAvaiable(event)) {
			return;
		}

		Thread serviceInit = new Thread(new Serviceinit(this));
		serviceInit.start();
	}

	/**
	 * Prepares a Looper before initialize and loops after it so the init callback can be delivered
	 * on this thread. Looper.loop blocks until the looper quits, which this code never does.
	 */
	class Serviceinit implements Runnable {
		RILTokenHandler handler;

		public Serviceinit(RILTokenHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			RILJioServiceInitCallback callback = new RILJioServiceInitCallback(
					handler);
			Looper.prepare();
			try {
				JioServiceManager.initialize(fAndroidContext, callback);
			} catch (Exception e) {
				e.printStackTrace();
				handler.rilServiceInitFailed = true;
				handler.rilServiceInitialized = true;
			}
			Looper.loop();
		}
	}

	class RILJioServiceInitCallback implements JioServiceManager$JioServiceInitCallback {

		RILTokenHandler handler;

		public RILJioServiceInitCallback(RILTokenHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onInitialized() {
			log.logInfo(LOG_TAG, "Service init success");

			handler.mAuthenticationManager = (AuthenticationManager) JioServiceManager
					.getService("AUTHENTICATION_MANAGER");
			handler.mAccountManager = (AccountManager) JioServiceManager
					.getService("ACCOUNT_MANAGER");
			// rilServiceInitialized is written last, after the managers and the failure flag, so
			// the waiting caller finds them set when its loop ends.
			if (handler.mAuthenticationManager == null) {
				handler.rilServiceInitFailed = true;
			}
			log.logDebug(LOG_TAG, "Client Connected");
			handler.rilServiceInitialized = true;
		}

		@Override
		public void onInitFailed() {
			log.logInfo(LOG_TAG, "Service init failed");
			handler.rilServiceInitFailed = true;
			handler.rilServiceInitialized = true;
		}
	}

	/**
	 * A result sets accountInfo. An activity request sets accountActivityRequested instead, which
	 * ends fectchRILAccountSummary's wait with no account.
	 */
	private final JioResponseHandler mAccountResponseHandler = new JioResponseHandler() {

		@Override
		public final <T> void handleResult(final T result) {
			accountInfo = (AccountInfo) result;
		}

		@Override
		public final void handleActivity(final Intent i,
				final int resultCode) {
			log.logInfo(LOG_TAG, "onActivityRequest for mAccountResponseHandler");
			accountActivityRequested = true;
		}
	};

	/**
	 * Requests the account asynchronously and waits for mAccountResponseHandler. Service
	 * exceptions, and an activity request that brings no result, both become USER_INVALID.
	 */
	private AccountInfo fectchRILAccountSummary()
			throws SyncplatformServiceException {
		accountInfo = null;
		accountActivityRequested = false;
		try {
			mAccountManager.getAccount(mAccountResponseHandler);
		} catch (JioSecurityException jse) {
			jse.printStackTrace();
			throw new SyncplatformServiceException(ErrorCodes.USER_INVALID);
		} catch (JioException je) {
			je.printStackTrace();
			throw new SyncplatformServiceException(ErrorCodes.USER_INVALID);
		}
		// Spins until mAccountResponseHandler stores a result or requests an activity. accountInfo
		// is reset above, so each call waits for its own result.
		while (accountInfo == null && !accountActivityRequested) {
		}
		if (accountInfo == null) {
			throw new SyncplatformServiceException(ErrorCodes.USER_INVALID);
		}
		return accountInfo;
	}

	/**
	 * Does nothing when tokens is null. Otherwise it stores the account name and mobile number in
	 * session prefs and each non-null token under its own key in ch_prefs, and passes the tokens
	 * with the account name to writeIntoAccountsPrefs. The ch_prefs edits are committed together
	 * at the end.
	 */
	private void updateSessionWithTokens(final Tokens tokens, String accoutName) {
		if (tokens != null) {
			sessionPrefs.putString("phoneNumber", accoutName);
			SharedPreferences sharedPreferences = fAndroidContext
					.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			log.logDebug(LOG_TAG,
					"account name in token handler accountName is %s",
					accoutName);

			if (rilMobileNumber != null && rilMobileNumber.length() > 0) {
				sessionPrefs.putString("RIL_MOBILE_NUMER", rilMobileNumber);
				editor.putString("RIL_MOBILE_NUMER", rilMobileNumber);
			}

			if (tokens.getNabToken() != null) {
				writeIntoAccountsPrefs("nabToken", tokens.getNabToken(),
						accoutName);
			}

			if(tokens.getNabToken() !=null){
				editor.putString("nab_token", tokens.getNabToken());
				writeIntoAccountsPrefs("nabToken",
						tokens.getNabToken(), accoutName);
			}
			if (tokens.getSlToken() != null) {
				editor.putString("sl_token", tokens.getSlToken());
				writeIntoAccountsPrefs("dvToken",
						tokens.getSlToken(), accoutName);
			}
			if (tokens.getRefreshToken() != null) {
				editor.putString("refresh_token", tokens.getRefreshToken());
				writeIntoAccountsPrefs("refreshToken",
						tokens.getRefreshToken(), accoutName);
			}

			// The old location.uri is copied to prev_location.uri before it is overwritten, so one
			// earlier value is kept.
			if (tokens.getLocationUri() != null) {
				editor.putString("prev_location.uri",
						sharedPreferences.getString("location.uri", null));

				editor.putString("location.uri", tokens.getLocationUri());
			}

			if (rilEmail != null) {
				editor.putString("ril_email", rilEmail);
			}

			editor.commit();
		}
	}

	/**
	 * Requests the SSO token for the r4g_serviceid property and rechecks the flags at least every
	 * 3 seconds until a token or an activity request arrives. With a token it loads the account,
	 * compares it with the stored phoneNumber, normalizes the mobile number and copies the
	 * credentials into the event properties. Exceptions that are not SyncplatformServiceException
	 * become TOKEN_NOT_VALID.
	 */
	public void getSSOToken(Event event) throws SyncplatformServiceException {
		Hashtable<String, Object> eventParams = event.getProperties();
		try {
			if (!isServiceAvaiable(event)) {
				return;
			}

			// The managers can be null when init did not run; they are fetched directly here, and
			// code 48 is thrown if the authentication manager is missing.
			if (mAuthenticationManager == null) {
				mAuthenticationManager = (AuthenticationManager) JioServiceManager
						.getService("AUTHENTICATION_MANAGER");
				mAccountManager = (AccountManager) JioServiceManager
						.getService("ACCOUNT_MANAGER");
				if (mAuthenticationManager == null) {
					throw new SyncplatformServiceException(48);
				}
			}

			String r4gServiceId = fContext.getProperty("r4g_serviceid");
			log.logDebug(LOG_TAG, "the R4g service id is %s ", r4gServiceId);
			// Cleared before the request so a result left over from an earlier call is not taken
			// as this one.
			tokenAvailable = false;
			tokenNotFound = false;
			token = null;
			mAuthenticationManager.getSsoToken(r4gServiceId,
					new AccountJioResponseHandler(this, event));
			while (!tokenAvailable && !tokenNotFound) {
				synchronized (this) {
					try {
						wait(3000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
						throw new SyncplatformServiceException(ErrorCodes.TOKEN_NOT_VALID);
					}
				}
			}

			// The event response already holds an install or activity intent, so the method
			// returns without an error.
			if (tokenNotFound) {
				return;
			} else if (exception != null) {
				throw exception;
			}
			log.logDebug(LOG_TAG, " token in handler is %s ", token);
			if (token == null || token.length() <= 0) {
				log.logDebug(LOG_TAG, "Token Empty is %s", token);
				throw new SyncplatformServiceException(ErrorCodes.SSO_TOKEN_EXCEPTION, "Login to Mhood");
			}
			AccountInfo accountInfo = fectchRILAccountSummary();
			accountName = accountInfo.getAccountId();
			log.logDebug(LOG_TAG, "account name is %s ", accountName);

			// A stored phoneNumber that differs from the account id means another user has signed
			// in. updateSessionWithTokens stores phoneNumber after each successful exchange.
			String phoneNumber = sessionPrefs.getString(
					"phoneNumber", (String) null);
			if (phoneNumber != null) {
				if (!phoneNumber.equals(accountName)) {
					log.logDebug(LOG_TAG,
							" token in handler  the user has  changed ");
					throw new SyncplatformServiceException(ErrorCodes.USER_CHANGED);
				}
			}
			// The legacy token is taken as the mobile number: any '+' is removed, then "91" is
			// prefixed unless the value is already 12 characters starting with 91. For example
			// "+919812345678" stays "919812345678" and "9812345678" becomes "919812345678".
			rilMobileNumber = accountInfo.getLegacyToken();
			if (rilMobileNumber != null && !rilMobileNumber.equals("")) {
				rilMobileNumber = rilMobileNumber.replace("+", "");
				if (rilMobileNumber.length() == 12
						&& rilMobileNumber.startsWith("91")) {
					// do nothing
				} else {
					rilMobileNumber = "91" + rilMobileNumber;
				}
			} else {
				// A missing number is an error only when the validate_idam_mdn property is "true".
				rilMobileNumber = null;
				String validateMDN = fContext
						.getProperty("validate_idam_mdn");
				if ("true".equals(validateMDN)) {
					throw new SyncplatformServiceException(ErrorCodes.INVALID_RIL_MOBILE);
				}
			}

			log.logDebug(LOG_TAG, "MOBILE number is %s", rilMobileNumber);
			rilEmail = accountInfo.getLegacyId();
			log.logDebug(LOG_TAG, "RIL Email is %s ", rilEmail);

			// Credentials are written only when an account id is present and the event has a
			// property table.
			if (accountName != null && accountName.length() > 0) {
				if (eventParams != null) {
					eventParams.put("accountName", accountName);
					eventParams.put("userName", accountName);
					eventParams.put("PIN", token);

					eventParams.put("AUTH_DOMAIN_HEADER",
					 "r4g.sso.domain");
					if (lbCookie != null && lbCookie.length() > 0) {
						log.logDebug(LOG_TAG, "lbCookie value is %s", lbCookie);
						eventParams.put("lb-cookie", lbCookie);
					}
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SyncplatformServiceException)
				throw (SyncplatformServiceException) e;
			else
				throw new SyncplatformServiceException(
						ErrorCodes.TOKEN_NOT_VALID);
		}
	}

	/**
	 * Response handler for getSsoToken. It fills tokenHandler's token and lbCookie from the result
	 * Bundle, or sets one of the two static flags getSSOToken waits on.
	 */
	class AccountJioResponseHandler implements JioResponseHandler {
		Event event;
		RILTokenHandler tokenHandler;

		AccountJioResponseHandler(RILTokenHandler tokenHandler, Event event) {
			this.tokenHandler = tokenHandler;
			this.event = event;

		}

		@Override
		public final <T> void handleResult(final T result) {
			tokenHandler.token = (String) ((Bundle) result)
					.get("KEY_SSO_TOKEN");

			tokenHandler.lbCookie = (String) ((Bundle) result)
					.get("KEY_LB_COOKIE");
			tokenAvailable = true;
		}

		/**
		 * The service needs a user activity. The Intent and request code go into the event
		 * response and the RILIntent property, and tokenNotFound ends the wait without a token.
		 */
		@Override
		public final void handleActivity(final Intent i,
				final int resultCode) {
			event.setResultCode(0);
			Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
			hashTable.put("RILIntent", i);
			hashTable.put("RILRequestCode", Integer.valueOf(resultCode));
			Event bundle = new Event();
			bundle.setProperties(hashTable);
			event.setResponse(bundle);
			event.setProperty("RILIntent", i);
			tokenNotFound = true;
		}
	}

	/**
	 * Returns true only when checkServicesInstalled reports 0. Otherwise it puts the install
	 * PendingIntent in the event response and sets the flags that end both the init wait and the
	 * SSO wait.
	 */
	private boolean isServiceAvaiable(Event event) {
		final int availabilityCode = JioServiceManager
				.checkServicesInstalled(fAndroidContext);
		boolean serviceAvailable = false;
		if (availabilityCode != 0) {
			PendingIntent pi = JioServiceManager.getInstallPendingIntent(
					fAndroidContext, availabilityCode);
			log.logDebug(LOG_TAG, "Pending Intent  Received " + pi);
			event.setResultCode(0);
			Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
			hashTable.put("RILPendingIntent", pi);
			Event bundle = new Event();
			bundle.setProperties(hashTable);
			event.setResponse(bundle);
			event.setProperty("RILPendingIntent", pi);
			tokenNotFound = true;
			tokenAvailable = false;
			rilServiceNotInstalled = true;
			rilServiceInitialized = true;
		} else {
			serviceAvailable = true;
		}
		return serviceAvailable;
	}

	/**
	 * Runs WSG operation 1 and stores the Tokens it returns. On a null result with a resultCode in
	 * the response, any RETRY_AFTER_TIME is saved to ch_prefs and the code is thrown. A null
	 * result without resultCode returns quietly.
	 */
	private void getTokens(Event event) throws SyncplatformServiceException {
		Object params = event.getProperties();
		log.logDebug(LOG_TAG, "wsg getTokens " + params);
		Tokens tokens = (Tokens) runWsgOperationForResult(event, 1);
		log.logDebug(LOG_TAG, "wsg results  for  WSG_GET_TOKEN " + tokens);

		if (tokens == null) {
			if (event.getResponse().getProperties() != null
					&& event.getResponse().getProperties()
							.containsKey("resultCode")) {

				if (event.getResponse().getProperties().containsKey("RETRY_AFTER_TIME")) {

					Object time_obj = event.getResponse().getProperties()
							.get("RETRY_AFTER_TIME");

					SharedPreferences sharedPreferences = fAndroidContext
							.getSharedPreferences("ch_prefs",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putLong("Retry-After", getRetryAfterTime(time_obj));
					editor.commit();
				}

				log.logDebug(LOG_TAG, " Result Code : "
						+ event.getResponse().getProperty("resultCode"));
				throw new SyncplatformServiceException(
						((Integer) event.getResponse().getProperty("resultCode"))
								.intValue());
			}
		} else {
			updateSessionWithTokens(tokens, accountName);
			// On success the response's result code is copied onto the event.
			event.setResultCode(event.getResponse().getResultCode());
			event.setResponse(event.getResponse());
		}
	}

	/**
	 * Turns a Retry-After value into epoch milliseconds. A Date is used as it is; a string is read
	 * as seconds added to the current time, so "120" gives now + 120000. A null or unparsable
	 * string gives 0.
	 */
	private long getRetryAfterTime(Object time_obj) {
		long time_long = 0;

		if (time_obj instanceof Date) {
			Date retryAfter = (Date) time_obj;
			time_long = retryAfter.getTime();

		} else {
			String retryAfterStr = (String) time_obj;
			if (retryAfterStr != null) {
				try {

					long currentTimeMilliSecs = System.currentTimeMillis();
					int timeToBeAdded = Integer.parseInt(retryAfterStr) * 1000;

					time_long = currentTimeMilliSecs + timeToBeAdded;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return time_long;
	}

}
