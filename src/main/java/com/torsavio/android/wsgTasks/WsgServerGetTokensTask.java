package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

/**
 * Asks the WSG for the account's NAB, DV and refresh tokens (operation 1). The user signs in with
 * the PIN the token handler put in the parameters (the password, an SSO token or an SMS access
 * code) under the authorization domain it names; updateURL carries the silent authentication's
 * query.
 */
public class WsgServerGetTokensTask extends WsgServerAbstractTask implements Params {

    public WsgServerGetTokensTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
        String user = (String) getParam("userName");
        if (user == null) {
            user = (String) getParam("loginUsername");
        }
        if (user == null) {
            user = accountName;
        }
        String query = (String) getParam("updateURL");
        configureConnection("GET", "/wsg/public/nab/v1/" + user + "/account/tokens" + (query != null ? query : ""));
        manager.getConnectionInfo().headers.put("Authorization", "Basic " + encodeAuthorization(user, (String) getParam("PIN")));
        String domain = (String) getParam("AUTH_DOMAIN_HEADER");
        if (domain != null) {
            manager.getConnectionInfo().headers.put("Authorization-Domain", domain);
        }
    }
}
