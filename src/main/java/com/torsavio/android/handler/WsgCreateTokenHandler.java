/*
 * Blocks token creation when the account name equals the device's phone number, ignoring case, by
 * throwing SyncplatformServiceException with INVALID_PARAMETERS_ERROR. The check runs only for the
 * createToken topic.
 */
package com.torsavio.android.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

public class WsgCreateTokenHandler extends AbstractWsgHandler {

	public WsgCreateTokenHandler() {
		super("sp/action/createToken/compelete");
	}

	private static final String TAG = com.torsavio.android.handler.ConfigHandler.class.getSimpleName();

	@Override
	protected void handleEventInternal(Event event, ServiceReference context)
			throws SyncplatformServiceException {

		log.logDebug(TAG, "event topic is %s", event.getTopic());

		if (event.getTopic().equals("sp/action/createToken")) {

			// acctName must be present, because equalsIgnoreCase is called on it and a null value
			// would throw NullPointerException.
			String acctName = (String) event.getAttribute("accountName");
			String mdn = fContext.getProperty("phoneNumber");
			// If MDN is used as primary account then throw an Exception to
			// block it
			if (acctName.equalsIgnoreCase(mdn)) {

				throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR, "Account same as MDN");
			}
		}
	}
}
