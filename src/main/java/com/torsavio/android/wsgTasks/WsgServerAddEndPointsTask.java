/*
 * Registers an endpoint for the account with a POST. The XML body gives the endpoint type and id,
 * an optional name and device attributes. buildRequest picks the type, id, number and name from
 * the params, the tablet flag and the customer, then builds the body and sets the connection.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.dsp.framework.BundleContext;

import java.util.Hashtable;

public class WsgServerAddEndPointsTask extends WsgServerAbstractTask implements Params {

    /**
     * This initializer runs after the super constructor, so service is already set.
     */
    BundleContext bundleContext = service.getBundleContext();
    Log log2 = LogImpl.getInstance();

    private static final String logTag2 = WsgServerAddEndPointsTask.class.getSimpleName();

    public WsgServerAddEndPointsTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        super(wsgService, wsgServerManager, params);
    }

    @Override
    public final void prepare() {
        // Does nothing
    }

    @Override
    public final void buildRequest() {
        String endpointType = "cloud";

        // Captured before any branch runs. It equals the account name unless the constructor read
        // a separate value for the customer checked there.
        String mdnFeature = mdn;
        // When this param is present, the endpoint id is the fixed type, a hyphen and the account
        // name. The account name is sent as the number, with a fixed name and model.
        if ((String) getParam("Google") != null) {
            endpointType = "google.device";
            this.requestXml = buildEndPointXml(this.clientVersion, this.accountName, endpointType, endpointType + '-' + accountName, "Google Device", "vendor.android.google.device googledevice", null);
        } else {
            // Tablets of this customer take the number from the bundle's device_mdn property.
            // Otherwise they use the stored phoneNumber with "1" appended, so "5551234" becomes
            // "55512341".
            if (tablet && "verizon".equals(this.customer)) {
                endpointType = "cloud.tablet";

                // The phoneNumber field itself is overwritten. A null or empty bundle property falls
                // through to the stored number.
                if (getCloudMdn() != null && !getCloudMdn().isEmpty()) {
                    phoneNumber = getCloudMdn();
                } else if (this.phoneNumber != null) {
                    phoneNumber = this.phoneNumber + "1";
                }

                this.requestXml = buildEndPointXml(this.clientVersion, phoneNumber, endpointType, this.deviceId, this.deviceName, this.deviceModel, this.deviceBaseModel);
            } else if (tablet && "reliance".equals(this.customer)) {
                // Tablets of the other customer value send mdn and omit the name element by
                // passing null.
                this.requestXml = buildEndPointXml(this.clientVersion, this.mdn, "cloud.tablet", this.deviceId, null, this.deviceModel, this.deviceBaseModel);
            } else {
                // For that customer on a non-tablet, the deviceName field itself is cleared, which
                // also drops the name element.
                this.deviceName = "reliance".equals(this.customer) ? null : this.deviceName;
                this.requestXml = buildEndPointXml(this.clientVersion, mdnFeature, endpointType, this.deviceId, this.deviceName, this.deviceModel, this.deviceBaseModel);
            }
        }

        configureConnection("POST", "/wsg/public/nab/v1/" + this.accountName + "/endpoints?accountInfo=true");
    }


    /**
     * Appends to the inherited requestXml. A null clientVersion omits only that attribute; the
     * mdn, model and base model attributes are written in every case.
     */
    private StringBuilder buildEndPointXml(String clientVersion, String phoneNumber, String endpointType, String deviceId, String deviceName, String deviceModel, String deviceBaseModel) {
        this.requestXml.append("<f1:end-point-add-request ").append("xsi:schemaLocation=\"http://www.vendor.example/xmlns/f1 EndPointAddRequest.xsd\" ").append("xmlns:f1=\"http://www.vendor.example/xmlns/f1\" ").append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> ").append("<f1:endpoint endpointtype=\"").append(escapeXml(endpointType)).append("\" ").append("\tendpointid=\"").append(escapeXml(deviceId)).append("\">");
        if (deviceName != null) // some customers' accounts have a null device name
        {
            this.requestXml.append("<f1:name>").append(escapeXml(deviceName)).append("</f1:name>");
        }
        this.requestXml.append("<f1:attributes>").append("<f1:attribute name=\"device.mdn\" value=\"").append(escapeXml(phoneNumber)).append("\"/>").append("<f1:attribute name=\"device.model\"  value=\"").append(escapeXml(deviceModel)).append("\"/>").append("<f1:attribute name=\"device.base.model\"  value=\"").append(escapeXml(deviceBaseModel)).append("\"/>");
        if (clientVersion != null) {
            this.requestXml.append("<f1:attribute name=\"device.client.version\"  value=\"").append(escapeXml(clientVersion)).append("\"/>");
        }
        this.requestXml.append("</f1:attributes></f1:endpoint>").append("</f1:end-point-add-request>");
        return requestXml;
    }

    /**
     * Reads device_mdn on each call and logs when it is null or empty, but returns it either way.
     * The caller decides what to do in both cases.
     */
    private String getCloudMdn() {
        String cloudMDN = bundleContext.getProperty("device_mdn");
        if (cloudMDN == null || cloudMDN.equals("")) {
            log2.logInfo(logTag2, "Cloud MDN is null");
        }
        return cloudMDN;

    }

}
