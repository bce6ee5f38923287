/*
 * Switches buddy sync on or off with a PUT to the account's prefs path. prepare maps the
 * buddystatus parameter to "1" or "0" and appends a MODIFY that sets the enable.buddy.sync
 * attribute to that value in requestXml. buildRequest only sets the method and path.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerModifyBuddyPreferenceTask extends WsgServerAbstractTask {

    private String tag = WsgServerModifyBuddyPreferenceTask.class.getSimpleName();

    public WsgServerModifyBuddyPreferenceTask(
	    WsgService wsgService,
	    WsgServerManager wsgServerManager,
	    Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {

	// If getParam returns null, equalsIgnoreCase below throws a NullPointerException.
	String buddyStatus = (String) getParam("buddystatus");

	String status = null;

	// The match ignores case, so "ON" or "On" gives "1", while "off", "" or any other text gives
	// "0".
	if (buddyStatus.equalsIgnoreCase("on")) {
	    status = "1";
	} else {
	    status = "0";
	}

	// The status is always the literal "1" or "0", so it is appended without escaping.
	requestXml
		.append("<f1:preferences-operations xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 PreferencesOperationsRequest.xsd\" ")
		.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> <f1:MODIFY")
		.append(">").append("<f1:attribute name=\"enable.buddy.sync\"")
		.append(" value=\"").append(status).append("\"/>")
		.append("</f1:MODIFY>")
		.append("</f1:preferences-operations>");

    }

    @Override
    public final void buildRequest() {

	configureConnection("PUT", "/wsg/public/nab/v1/" + accountName + "/prefs");

    }


}
