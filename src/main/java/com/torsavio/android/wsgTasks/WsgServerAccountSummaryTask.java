/*
 * Fetches the account summary with a GET. When params holds the no.feature.code key, the query
 * asks for featureCodeList=false, so the path ends in /account?featureCodeList=false; without the
 * key it ends in /account.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

public class WsgServerAccountSummaryTask extends WsgServerAbstractTask implements Params {

    public WsgServerAccountSummaryTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        // Does nothing
    }

    @Override
    public final void buildRequest() {
        // GET
        // Path: /wsg/public/nab/v1/{X}/account?xxx feature code

        boolean b_featureCode;
        // Only the key's presence counts, not its value. A null params map gives the plain path.
        if (params != null && params.containsKey("no.feature.code")) {
            b_featureCode = true;
        } else {
            b_featureCode = false;
        }

        String path = "/wsg/public/nab/v1/" + accountName + "/account" + (b_featureCode ? "?featureCodeList=false" : "");
        configureConnection("GET", path);

    }
}
