/*
 * Builds a profile-verification-request whose VERIFY element carries the access code from the
 * parameter table as its verificationToken attribute. It sets up a POST to the account's
 * profile/verify path. prepare is empty, so both the body and the connection setup happen in
 * buildRequest.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import android.text.TextUtils;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

/**
 * Sends the verification token for the profile phone number to the server.
 */
public class WsgServerProfileMDNVerificationTask extends WsgServerAbstractTask
	implements Params {
    

    private static final String TAG = WsgServerProfileMDNVerificationTask.class
	    .getSimpleName();

    public WsgServerProfileMDNVerificationTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String,Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {
	
    }

    @Override
    public final void buildRequest() {

	// String.valueOf below turns a missing code into the token text "null" instead of throwing.
	final String accessCode = (String) getParam("param_access_code");

	// A fixed mask is logged in place of the code, so the token value does not appear in debug
	// output.
	log.logDebug(TAG, "The access code is %s ", "****");

	// The code is HTML-encoded, so a quote in it cannot end the verificationToken attribute.
	requestXml.append("<f1:profile-verification-request xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 ProfilePhoneNumberValidationRequest.xsd \" ")
	.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> <f1:VERIFY ")
	.append(" verificationToken=\"" + TextUtils.htmlEncode(String.valueOf(accessCode)) + "\"").append("/>")
	.append("</f1:profile-verification-request>");

	// With accountName "acct", the path is /wsg/public/nab/v1/acct/profile/verify.
	configureConnection(
		"POST", "/wsg/public/nab/v1/" + accountName + "/profile/verify");
    }

}
