package com.torsavio.syncml.sdk.core;

import java.util.Vector;

/**
 * What a sync session needs: the server's URL and the user's credentials, the dataclasses with
 * their modes, the network's retries, retry delay and timeout (seconds), the reports to the
 * server (previous error, initiator, conflict resolution, phone number) and the protocol: version
 * 0, 1 or 2 for SyncML 1.0, 1.1 or 1.2, carried as the given content type. prepare() settles the
 * protocol's version strings once everything is set.
 */
public class SyncSettings {
    private String serverUrl;
    private String userName;
    private String password;
    private String phoneNumber;
    private int retryCount = 3;
    private int retryDelay = 5;
    private int timeout = 60;
    private int sessionTimeout = 180;
    private SyncSettings$InfoERP infoERP;
    private SyncSettings$InfoSIRP infoSIRP;
    private int conflictResolution = 1;
    private int protocolVersion = 2;
    private String contentType = "application/vnd.syncml+wbxml";
    private boolean sendDevInfo;
    private final Vector<SyncSettings$SyncDataclass> dataclasses = new Vector<SyncSettings$SyncDataclass>();
    private String verDTD;
    private String verProto;

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setInfoERP(SyncSettings$InfoERP infoERP) {
        this.infoERP = infoERP;
    }

    public SyncSettings$InfoERP getInfoERP() {
        return infoERP;
    }

    public void setInfoSIRP(SyncSettings$InfoSIRP infoSIRP) {
        this.infoSIRP = infoSIRP;
    }

    public SyncSettings$InfoSIRP getInfoSIRP() {
        return infoSIRP;
    }

    public void setConflictResolution(int conflictResolution) {
        this.conflictResolution = conflictResolution;
    }

    public int getConflictResolution() {
        return conflictResolution;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /** The device information goes to the server in this session, also on a two-way sync. */
    public void forceSendDevInfo() {
        sendDevInfo = true;
    }

    public boolean isSendDevInfo() {
        return sendDevInfo;
    }

    public void addDataclass(SyncSettings$SyncDataclass dataclass) {
        dataclasses.addElement(dataclass);
    }

    public Vector<SyncSettings$SyncDataclass> getDataclasses() {
        return dataclasses;
    }

    /** Settles the version strings of the header: "1.2" and "SyncML/1.2" for version 2. */
    public void prepare() {
        verDTD = "1." + Math.max(0, Math.min(2, protocolVersion));
        verProto = "SyncML/" + verDTD;
    }

    public String getVerDTD() {
        return verDTD;
    }

    public String getVerProto() {
        return verProto;
    }
}
