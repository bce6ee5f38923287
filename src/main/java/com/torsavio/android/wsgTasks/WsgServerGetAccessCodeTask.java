/*
 * Asks the server for an access code notification for the account. prepare sets up the connection
 * directly instead of through configureConnection: a POST to the token notification path, an auth
 * domain taken from params and an empty Authorization header. buildRequest only appends the
 * platform, the client version and the account name as the device address.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.syncml.sdk.transport.WsgConnectionInfo;

import java.util.Hashtable;

public class WsgServerGetAccessCodeTask extends WsgServerAbstractTask implements Params {
    private static final String logTag = WsgServerGetAccessCodeTask.class.getSimpleName();
    public WsgServerGetAccessCodeTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        Object authDomainObject = getParam("AUTH_DOMAIN_HEADER");
        String authDomainHeader = (String)authDomainObject;
        // buildRequest never calls configureConnection, so the model, version and platform headers
        // it would add are not set for this request.
        WsgConnectionInfo connectionInfo = manager.getConnectionInfo();
        String path = "/wsg/public/nab/v1/" + accountName + "/account/tokens/notification";
        connectionInfo.setPath(path);
        connectionInfo.doOutput = (true);
        connectionInfo.method = "POST";

        log.logDebug(logTag, "Auth domain Header is  ",authDomainHeader);
        // The value comes from the AUTH_DOMAIN_HEADER param and is null when that param is absent.
        connectionInfo.headers.put("Authorization-Domain", authDomainHeader);
        connectionInfo.headers.put("Content-type", "application/xml");

        connectionInfo.headers.put("X-F1-Client-Authorization",
                "Basic YVdOekxuQnZjblJoYkRwcFkzTmZZMnhwWlc1MFgybGs6aWNzX2NsaWVudF9wYXNzd29yZA==");
        // The header is empty, so no account credentials go with this request.
        connectionInfo.headers.put("Authorization", "");
    }


    @Override
    public final void buildRequest() {
        //Get Access code from server
        this.requestXml.append("<f1:add-acct-token-auth-ntfn-request ")
                .append("xsi:schemaLocation=\"http://www.vendor.example/xmlns/f1 AddAcctTokenAuthNtfnRequest.xsd\" ")
                .append("xmlns:f1=\"http://www.vendor.example/xmlns/f1\" ")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ")
                .append("<f1:platform>")
                .append(escapeXml(this.platform))
                .append("</f1:platform>")
                .append("<f1:clientversion>")
                .append(escapeXml(this.clientVersion))
                .append("</f1:clientversion>")
                .append("<f1:deviceaddress>")
                .append(escapeXml(this.accountName))
                .append("</f1:deviceaddress>")
                .append("</f1:add-acct-token-auth-ntfn-request>");

    }
}
