package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

/**
 * Lists the account's endpoints with their attributes (operations 5, 11, 12 and 32 read the same
 * reply).
 */
public class WsgServerGetEndPointsTask extends WsgServerAbstractTask implements Params {

    public WsgServerGetEndPointsTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
        configureConnection("GET", "/wsg/public/nab/v1/" + accountName + "/endpoints");
    }
}
