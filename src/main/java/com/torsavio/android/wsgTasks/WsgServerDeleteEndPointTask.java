/*
 * Removes an endpoint of the account. prepare reads the endpoint type and id from params. For the
 * two cloud types, it writes a DELETE operation document into requestXml, which buildRequest sends
 * with a PUT. Any other type gets a DELETE on the endpoint's own path with no body.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Hashtable;

public class WsgServerDeleteEndPointTask extends WsgServerAbstractTask implements Params {

    String endpointType = null;
    String requestedEndpointId = null;
    /**
     * Set in prepare and read in buildRequest, so the two must run in that order, as execute does.
     */
    boolean cloudEndpoint = false;

    public WsgServerDeleteEndPointTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare(){
        endpointType = (String) getParam("endpointType");
        requestedEndpointId = (String) getParam("endpointId");
        // The match is exact and case-sensitive, and a null type takes the else branch.
        if(("cloud".equals(endpointType)) || ("cloud.tablet".equals(endpointType)))
        {
            cloudEndpoint = true;
            this.requestXml.append("<f1:access-point-opers-request ")
                    .append(" xsi:schemaLocation=\"http://www.vendor.example/xmlns/f1 EndPointOperations.xsd\" ")
                    .append("xmlns:f1=\"http://www.vendor.example/xmlns/f1\" ")
                    .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ")
                    .append("<f1:DELETE>  ")
                    .append("<f1:endpoint endpointtype=\"")
                    .append(escapeXml(endpointType))
                    .append("\" ")
                    .append("\tendpointid=\"")
                    .append(escapeXml(requestedEndpointId))
                    .append("\">")
                    .append("</f1:endpoint>")
                    .append("</f1:DELETE>  ")
                    .append("</f1:access-point-opers-request>  ");
        }
        else
        {
            cloudEndpoint = false;
        }
    }

    @Override
    public final void buildRequest() {
        // Cloud endpoints are removed by a PUT carrying a DELETE operation, others by a DELETE on the endpoint path

        if (cloudEndpoint) {
            configureConnection("PUT", "/wsg/public/nab/v1/" + accountName + "/endpoints");
        } else {
            // A missing endpointId param falls back to the endpoint id stored in the account
            // preferences. Example: with no param and a stored id of "e1", the path ends in
            // /endpoints/e1.
            if (requestedEndpointId != null) {
                configureConnection("DELETE", "/wsg/public/nab/v1/" + accountName + "/endpoints/" + requestedEndpointId);
            } else {
                configureConnection("DELETE", "/wsg/public/nab/v1/" + accountName + "/endpoints/" + endpointId);
            }
        }
    }
}
