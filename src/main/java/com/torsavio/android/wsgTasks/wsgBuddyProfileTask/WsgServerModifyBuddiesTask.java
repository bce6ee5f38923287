/*
 * Sends changes to buddy entries as XML in a PUT to the account's buddies path. prepare takes a
 * BuddyUsers list from the parameter table and writes one buddie element per user into a local
 * builder. It then wraps that builder's text in a MODIFY element and appends the result to the
 * inherited requestXml. buildRequest only sets the method and path.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import android.text.TextUtils;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUser;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUsers;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerModifyBuddiesTask extends WsgServerAbstractTask {

    public WsgServerModifyBuddiesTask(WsgService wsgService,
	    WsgServerManager wsgServerManager, Hashtable<String, Object> prameterMap) {
	super(wsgService, wsgServerManager, prameterMap);
    }

    @Override
    public final void prepare() {
	// If getParam returns null, the loop below throws a NullPointerException, and a value of
	// another type fails the cast.
	BuddyUsers buddiesList = (BuddyUsers) getParam("buddiesmap");

	final StringBuilder contactSb = new StringBuilder();

	// An empty user list still produces a MODIFY element, but with no buddie children.
	for (BuddyUser buddyUser : buddiesList.getUsers()) {
	    // Every element gets the same userid, the inherited mobileNumber. Only buddyuserid and
	    // status come from the user, and all three values are escaped.
	    contactSb
		    .append("<f1:buddie buddyuserid = \"")
		    .append(xmlEscape(buddyUser.getBuddyUserId()))
		    .append("\"")
		    .append(" status=\"")
		    .append(xmlEscape(buddyUser.getStatus()))
		    .append("\"")
		    .append(" userid= \"")
		    .append(xmlEscape(mobileNumber))
		    .append("\"")
		    .append(" xsi:type=\"f1:BuddyType\"")
		    .append("></f1:buddie>");
	}

	// The buddie elements are placed inside MODIFY in the same order as getUsers returns them.
	requestXml
		.append("<f1:buddies-modify-operations  xsi:schemaLocation=\"http://www.torsavio.com/xmlns/f1 BuddiesOperationsRequest.xsd\" ")
		.append("xmlns:f1=\"http://www.torsavio.com/xmlns/f1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> <f1:MODIFY ")
		.append(">").append(contactSb.toString())
		.append("</f1:MODIFY>")
		.append("</f1:buddies-modify-operations>");


    }

    @Override
    public final void buildRequest() {
	configureConnection("PUT", "/wsg/public/nab/v1/" + accountName + "/buddies");

    }

    /**
     * String.valueOf turns null into the text "null". htmlEncode then replaces <, >, &, ' and "
     * with entities, so a quote in a value stays inside its attribute.
     */
    private static String xmlEscape(Object value) {
	return TextUtils.htmlEncode(String.valueOf(value));
    }
    
  

}
