/*
 * Creates an account with a POST. The XML body carries the account name as the ICS_ID user id, an
 * optional MDN user id, and email and feature code elements taken from the modify_hashtable param.
 * buildRequest picks the MDN by customer, builds the body and then sets the connection.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Enumeration;
import java.util.Hashtable;

public class WsgServerAddAccountTask extends WsgServerAbstractTask implements Params {

    /**
     * Field initializers run after the super constructor, so params is already set when this reads
     * it. The field is null when modify_hashtable is absent.
     */
    private Hashtable modifyParams = (Hashtable) getParam("modify_hashtable");

    public WsgServerAddAccountTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        // Does nothing

    }

    @Override
    public final void buildRequest() {
        // Only the customer value checked here sends mobileNumber as the MDN. Every other customer
        // passes null, which leaves the MDN element out.
        boolean isReliance = (customer != null && customer.equals("reliance")) ? true : false;
        if (isReliance) {
            this.requestXml = buildAddAccountXml(modifyParams, accountName, this.mobileNumber);
        } else {
            this.requestXml = buildAddAccountXml(modifyParams, accountName, null);
        }
        configureConnection("POST", "/wsg/public/nab/v1/account");
    }


    /**
     * Appends to the inherited requestXml and returns that same builder, so the assignment in
     * buildRequest still refers to one object.
     */
    private StringBuilder buildAddAccountXml(Hashtable params, String ICS_ID, String MDN) {
        String section = "";
        Enumeration keys = null;
        requestXml.append("<f1:add-account-request ");
        requestXml.append("xsi:schemaLocation=\"http://www.vendor.example/xmlns/f1 AddAccountRequest.xsd\" ");
        requestXml.append("xmlns:f1=\"http://www.vendor.example/xmlns/f1\" ");
        requestXml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ");
        requestXml.append("<f1:account>");
        requestXml.append("<f1:userid type=\"ICS_ID\">");
        requestXml.append(escapeXml(ICS_ID));
        requestXml.append("</f1:userid>");
        // An empty MDN is treated like null and left out.
        if ((MDN != null) && (MDN.length() > 0)) {
            requestXml.append("<f1:userid type=\"MDN\">");
            requestXml.append(escapeXml(MDN));
            requestXml.append("</f1:userid>");
        }
        StringBuilder tempi = new StringBuilder();
        keys = params.keys();

        // Only the email and featureCode keys produce elements, and any other key is skipped.
        // Element order follows the Hashtable's enumeration, and values are turned into text with
        // String.valueOf.
        while (keys.hasMoreElements()) {
            section = (String) keys.nextElement();
            if (section.equals("email")) {
                tempi.append("<f1:email>");
                tempi.append(escapeXml(String.valueOf(params.get(section))));
                tempi.append("</f1:email>");
            } else if (section.equals("featureCode")) {
                tempi.append("<f1:featurecode>");
                tempi.append(escapeXml(String.valueOf(params.get(section))));
                tempi.append("</f1:featurecode>");
            }
        }

        requestXml.append(tempi);
        requestXml.append("</f1:account>");
        requestXml.append("</f1:add-account-request>");

        return requestXml;
    }

}
