package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

/**
 * Changes the account's email and feature code (operation 4), from the modify_hashtable parameter.
 */
public class WsgServerModifyAccountTask extends WsgServerAbstractTask implements Params {

    public WsgServerModifyAccountTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
        Hashtable modifyParams = (Hashtable) getParam("modify_hashtable");
        requestXml.append("<f1:modify-account-request xmlns:f1=\"http://www.vendor.example/xmlns/f1\"><f1:account>");
        if (modifyParams != null && modifyParams.get("email") != null) {
            requestXml.append("<f1:email>").append(escapeXml(String.valueOf(modifyParams.get("email")))).append("</f1:email>");
        }
        if (modifyParams != null && modifyParams.get("featureCode") != null) {
            requestXml.append("<f1:featurecode>").append(escapeXml(String.valueOf(modifyParams.get("featureCode")))).append("</f1:featurecode>");
        }
        requestXml.append("</f1:account></f1:modify-account-request>");
        configureConnection("PUT", "/wsg/public/nab/v1/" + accountName + "/account");
    }
}
