/*
 * Asks the sync service to reset the app and clears the stored access and SSO tokens when a
 * logout-finished broadcast arrives or when the package com.galsavik.mhood.services is removed.
 * Each broadcast injects the receiver's dependencies and builds a sync service handler with the
 * receiver as its result handler. Only then does it check for either trigger and, on a match,
 * issue a RESET_APP call and blank both tokens.
 */
package com.bridato.syncdrive.android.ui.nab.receiver;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class JioBroadcastReceiver extends InjectedBroadcastReceiver implements
		NabResultHandler {

	@Inject
	NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

	@Inject
	LocalMediaScanner mLocalMediaScanner;

	@Inject
	Log mLog;

	@Inject
	LogOutTaskFactory mLogOutTaskFactory;

	@Inject
	AuthenticationStorage mAuthenticationStorage;

	private static final String LOG_TAG = "JioBroadcastReceiver";

	private NabSyncServiceHandler serviceHandler;

	String ACTION = "com.galsavik.mhood.services.api.accounts.login.SSO_TOKEN_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {

		((InjectedApplication) context.getApplicationContext()).inject(this);

        // The injection just above must come first, since the factory is an injected field; the
        // handler is rebuilt on every broadcast, even when neither trigger matches.
        serviceHandler = mNabSyncServiceHandlerFactory
                    .newNabSyncServiceHandler(this);

		intent.getAction().compareTo(ACTION);
		if ("com.galsavik.mhood.services.action.LOGOUT_FINISHED".equals(intent
				.getAction()) || isUnInstall(intent)) {
			resetJioApp();
		}

	}

	private void resetJioApp() {

		mLog.debug(LOG_TAG, "Received logout intent");
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("resettoken",
				"resettoken");
		serviceHandler.makeServiceCall(NabActions.RESET_APP, info);
		// The tokens are blanked as soon as the call is issued, without waiting for a result;
		// neither callback below does anything with the outcome.
		mAuthenticationStorage.setAccessToken("");
		mAuthenticationStorage.setSsoToken("");
	}

	private boolean isUnInstall(Intent intent) {
		// Both the action and the data URI must match: a package-removed broadcast for any other
		// package, or a logout with no data, does not count as an uninstall here.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
				&& "package:com.galsavik.mhood.services".equals(intent.getDataString())) {
			return true;
		}
		return false;
	}

	public boolean isJioWorldInstalled(Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				&& "package:com.galsavik.mhood.services".equals(intent.getDataString())) {
			return true;
		}
		return false;
	}

	@Override
	public void onNabCallSuccess(NabActions actionType,
			Map<String, Object> response) {

	}

	@Override
	public void onNabCallFail(NabException exception) {

	}

}
