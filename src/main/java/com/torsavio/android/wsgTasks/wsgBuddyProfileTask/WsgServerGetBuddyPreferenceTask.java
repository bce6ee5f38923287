/*
 * Requests the account's buddy preferences. prepare adds no body, and buildRequest passes GET and
 * the account-specific /prefs path to configureConnection.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGetBuddyPreferenceTask extends WsgServerAbstractTask {
    
    public WsgServerGetBuddyPreferenceTask(
	    WsgService wsgService,
	    WsgServerManager wsgServerManager,
	    Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
	// The account name sits in the middle of the path, so with "acct" the path becomes
	// /wsg/public/nab/v1/acct/prefs.
	configureConnection("GET",
		"/wsg/public/nab/v1/" + accountName + "/prefs");
    }
}
