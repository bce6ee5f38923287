/*
 * Fetches the account's mdns list with a GET on its account/mdns path. prepare adds nothing and no
 * body is appended, so only the XML declaration is passed on.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

public class WsgServerGetAccountMDNTask extends WsgServerAbstractTask implements Params {

    private static final String logTag = WsgServerGetAccountMDNTask.class.getSimpleName();

    public WsgServerGetAccountMDNTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        // Does nothing
    }

    @Override
    public final void buildRequest() {
        configureConnection("GET", "/wsg/public/nab/v1/" + accountName + "/account/mdns");

    }
}
