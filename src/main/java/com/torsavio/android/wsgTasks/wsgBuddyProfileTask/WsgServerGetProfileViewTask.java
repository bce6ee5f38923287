/*
 * Requests the account's profile view with a GET to the account-specific /profileview path.
 * prepare adds no body, and the constructor prints a trace line.
 */
package com.torsavio.android.wsgTasks.wsgBuddyProfileTask;

import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;

import java.util.Hashtable;

public class WsgServerGetProfileViewTask extends WsgServerAbstractTask {

    public WsgServerGetProfileViewTask(
	    WsgService wsgService,
	    WsgServerManager wsgServerManager,
	    Hashtable<String, Object> parameters) {
	super(wsgService, wsgServerManager, parameters);
	// Prints to standard output on every construction.
	System.out.println("WsgServerGETProfileViewTask  called !");
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
	// With accountName "acct", the path is /wsg/public/nab/v1/acct/profileview.
	configureConnection(
		"GET", "/wsg/public/nab/v1/" + accountName + "/profileview");
    }
}
