package com.torsavio.android.wsgModel;

import java.util.HashMap;
import java.util.List;

/**
 * The endpoints of an account as the WSG lists them: the attributes of its SyncML, cloud, cloud
 * tablet and Google endpoints, their ids by type, and the MDNs of its devices.
 */
public class Endpoints {
    private HashMap<String, String> syncmlAttributes;
    private HashMap<String, String> cloudAttributes;
    private HashMap<String, String> cloudTabletAttributes;
    private HashMap<String, String> googleAttributes;
    private boolean googleBackup;
    private String googleEndpointType;
    private List<String> mdns;
    private HashMap<String, String> endpointIds;
    private HashMap<String, Object> totalCounts;
    private HashMap<String, Object> receivedCounts;
    private HashMap<String, Object> sentCounts;
    private String authStatus;
    private HashMap<String, Object> authDetails;
    private Status status;

    public HashMap<String, String> getSyncmlAttributes() {
        return syncmlAttributes;
    }

    public void setSyncmlAttributes(HashMap<String, String> syncmlAttributes) {
        this.syncmlAttributes = syncmlAttributes;
    }

    public HashMap<String, String> getCloudAttributes() {
        return cloudAttributes;
    }

    public void setCloudAttributes(HashMap<String, String> cloudAttributes) {
        this.cloudAttributes = cloudAttributes;
    }

    public HashMap<String, String> getCloudTabletAttributes() {
        return cloudTabletAttributes;
    }

    public void setCloudTabletAttributes(HashMap<String, String> cloudTabletAttributes) {
        this.cloudTabletAttributes = cloudTabletAttributes;
    }

    public HashMap<String, String> getGoogleAttributes() {
        return googleAttributes;
    }

    public void setGoogleAttributes(HashMap<String, String> googleAttributes) {
        this.googleAttributes = googleAttributes;
    }

    public boolean isGoogleBackup() {
        return googleBackup;
    }

    public void setGoogleBackup(boolean googleBackup) {
        this.googleBackup = googleBackup;
    }

    public String getGoogleEndpointType() {
        return googleEndpointType;
    }

    public void setGoogleEndpointType(String googleEndpointType) {
        this.googleEndpointType = googleEndpointType;
    }

    /** The MDNs of the account's devices. */
    public List<String> getMdnList() {
        return mdns;
    }

    public void setMdns(List<String> mdns) {
        this.mdns = mdns;
    }

    /** The endpoint ids by type (syncml, cloud, cloud.tablet, googleendpointid). */
    public HashMap<String, String> getEndpointIds() {
        return endpointIds;
    }

    public void setEndpointIds(HashMap<String, String> endpointIds) {
        this.endpointIds = endpointIds;
    }

    public HashMap<String, Object> getTotalCounts() {
        return totalCounts;
    }

    public HashMap<String, Object> getReceivedCounts() {
        return receivedCounts;
    }

    public HashMap<String, Object> getSentCounts() {
        return sentCounts;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public HashMap<String, Object> getAuthDetails() {
        return authDetails;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
