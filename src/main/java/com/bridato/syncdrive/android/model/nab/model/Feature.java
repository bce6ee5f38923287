package com.bridato.syncdrive.android.model.nab.model;

import java.io.Serializable;

/**
 * A storage plan of the account summary: its code and name, its quota in MB, its price and how often
 * it is charged, and whether it is the default plan.
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String featureCode;
    public int quota;
    public String charge;
    public String chargeFrequency;
    public boolean isDefault;

    public Feature(String name, String featureCode, int quota, String charge, String chargeFrequency,
            boolean isDefault) {
        this.name = name;
        this.featureCode = featureCode;
        this.quota = quota;
        this.charge = charge;
        this.chargeFrequency = chargeFrequency;
        this.isDefault = isDefault;
    }
}
