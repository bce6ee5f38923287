package com.torsavio.android.wsgModel;

/**
 * The sync authorization alerts of an account: its user id, the number of alerts and the endpoint
 * they are about.
 */
public class Alerts {
    private String userId;
    private String itemCount;
    private String endpointId;
    private String endpointType;
    private String syncAuthStatus;
    private Status status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public void setEndpointId(String endpointId) {
        this.endpointId = endpointId;
    }

    public String getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(String endpointType) {
        this.endpointType = endpointType;
    }

    public String getSyncAuthStatus() {
        return syncAuthStatus;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
