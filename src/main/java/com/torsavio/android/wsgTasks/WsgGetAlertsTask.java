/*
 * Requests the account's alerts of the syncauth type with a GET. prepare adds nothing and no body
 * is appended, so the text passed on is only the XML declaration the base class starts with.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

public class WsgGetAlertsTask extends WsgServerAbstractTask implements Params {

    public WsgGetAlertsTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }
    @Override
    public final void prepare(){
    }

    @Override
    public final void buildRequest() {
        String path = "/wsg/public/nab/v1/" + accountName + "/alerts?type=syncauth";
        configureConnection("GET",path);
    }
}
