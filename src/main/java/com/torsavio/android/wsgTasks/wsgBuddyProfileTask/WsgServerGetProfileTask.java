/*
 * Requests the account's profile. prepare is empty, and buildRequest hands GET and the account's
 * /profile path to configureConnection.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGetProfileTask extends WsgServerAbstractTask {

    public WsgServerGetProfileTask(WsgService wsgService,
	    WsgServerManager wsgServerManager, Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {

	// No request body is prepared; with accountName "acct", the path is
	// /wsg/public/nab/v1/acct/profile.
	configureConnection("GET", "/wsg/public/nab/v1/" + accountName
		+ "/profile");
    }

}
