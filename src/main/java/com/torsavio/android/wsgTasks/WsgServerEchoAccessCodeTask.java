/*
 * Posts an MDN and access code, both taken from params, to the account's messaging access code
 * path. buildRequest builds the body and sets the connection.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

public class WsgServerEchoAccessCodeTask extends WsgServerAbstractTask implements Params {
    private static final String logTag = WsgServerEchoAccessCodeTask.class.getSimpleName();
    public WsgServerEchoAccessCodeTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        // Does nothing

    }

    @Override
    public final void buildRequest() {
        String phoneNumber = (String) getParam("PARAM_VALIDATE_MDN");
        String accessCode = (String) getParam("PARAM_ACCESS_CODE");
        //EchoAccess code to server
        log.logDebug(logTag, "The value of the mdn is %s  ",phoneNumber);
        // Logs only whether a code was given, never its value.
        log.logDebug(logTag, "Access code present: %s ", accessCode != null);
        // Both values are escaped, so XML special characters in them stay text.
        this.requestXml.append(" <f1:sendAccessCodeRequest ")
                .append("xsi:schemaLocation=\"http://www.vendor.example/xmlns/f1 AddAcctTokenAuthNtfnRequest.xsd\" ")
                .append("xmlns:f1=\"http://www.vendor.example/xmlns/f1\" ")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ")
                .append("<f1:mdn>")
                .append(escapeXml(phoneNumber))
                .append("</f1:mdn>")
                .append("<f1:accessCode>")
                .append(escapeXml(accessCode))
                .append("</f1:accessCode> ")
                .append("</f1:sendAccessCodeRequest>");

       // Here the account name sits after the messaging segment, unlike the other paths, where it
       // follows v1 directly.
       configureConnection("POST", "/wsg/public/nab/v1/messaging/" + accountName + "/accesscode");
    }

}
