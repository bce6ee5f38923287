package com.torsavio.android.wsgModel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The account as the WSG describes it: the plan's features (by feature code: name, quota, charge
 * and its frequency), the current feature code, the user id, lcid, whether it still needs
 * provisioning, the email and the days left to reactivate.
 */
public class AccountSummary {
    private Hashtable<String, Vector<String>> features;
    private String featureCode;
    private String nabUserId;
    private String lcid;
    private String needProv;
    private String email;
    private String daysToReactivateDv;
    private Status status;

    public Hashtable<String, Vector<String>> getFeatures() {
        return features;
    }

    public void setFeatures(Hashtable<String, Vector<String>> features) {
        this.features = features;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public void setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
    }

    public String getNabUserId() {
        return nabUserId;
    }

    public void setNabUserId(String nabUserId) {
        this.nabUserId = nabUserId;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }

    public String getNeedProv() {
        return needProv;
    }

    public void setNeedProv(String needProv) {
        this.needProv = needProv;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDaysToReactivateDv() {
        return daysToReactivateDv;
    }

    public void setDaysToReactivateDv(String daysToReactivateDv) {
        this.daysToReactivateDv = daysToReactivateDv;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
