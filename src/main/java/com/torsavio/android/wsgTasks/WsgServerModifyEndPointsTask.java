package com.torsavio.android.wsgTasks;

import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Updates this device's endpoint (operation 7): its model and client version, and the attributes
 * of the modify_hashtable parameter. With the Google parameter the Google endpoint is the one
 * changed.
 */
public class WsgServerModifyEndPointsTask extends WsgServerAbstractTask implements Params {

    public WsgServerModifyEndPointsTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void buildRequest() {
        boolean google = getParam("Google") != null;
        String type = google ? "google.device" : (tablet ? "cloud.tablet" : "cloud");
        String id = google ? type + '-' + accountName : deviceId;
        requestXml.append("<f1:end-point-modify-request xmlns:f1=\"http://www.vendor.example/xmlns/f1\">")
                .append("<f1:endpoint endpointtype=\"").append(escapeXml(type)).append("\" endpointid=\"").append(escapeXml(id)).append("\">")
                .append("<f1:attributes>");
        if (!google) {
            appendAttribute("device.model", deviceModel);
            appendAttribute("device.client.version", clientVersion);
        }
        Hashtable modifyParams = (Hashtable) getParam("modify_hashtable");
        if (modifyParams != null) {
            for (Enumeration keys = modifyParams.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                appendAttribute(key, String.valueOf(modifyParams.get(key)));
            }
        }
        requestXml.append("</f1:attributes></f1:endpoint></f1:end-point-modify-request>");
        configureConnection("PUT", "/wsg/public/nab/v1/" + accountName + "/endpoints");
    }

    private void appendAttribute(String name, String value) {
        requestXml.append("<f1:attribute name=\"").append(escapeXml(name)).append("\" value=\"").append(escapeXml(value)).append("\"/>");
    }
}
