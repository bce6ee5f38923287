/*
 * Requests the account's buddy list. prepare is empty, and buildRequest passes GET and a path that
 * puts the account name between the nab v1 prefix and /buddies.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGetBuddiesTask extends WsgServerAbstractTask {

    public WsgServerGetBuddiesTask(WsgService wsgService,
	    WsgServerManager wsgServerManager, Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {

	// No body is written to requestXml here; with accountName "acct", the path is
	// /wsg/public/nab/v1/acct/buddies.
	configureConnection("GET",
		"/wsg/public/nab/v1/" + accountName + "/buddies");
    }

}
