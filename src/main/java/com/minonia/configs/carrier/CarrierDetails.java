package com.minonia.configs.carrier;

/**
 * One carrier of the carrier file: an element {@code <carrier .../>} whose attributes give the
 * values below.
 */
public class CarrierDetails {

    /** How a new user registers with this carrier. */
    public enum SelfReg {
        NONE, NATIVE, WEB
    }

    private final int carrierId;
    private final String opco;
    private final String displayName;
    private final String countryCode;
    private final String carrierUrl;
    private final String contactUrl;
    private final String termsUrl;
    private final String supportInfo;
    private final boolean supportLinks;
    private final boolean pinOnly;
    private final SelfReg selfReg;

    public CarrierDetails(int carrierId, String opco, String displayName, String countryCode, String carrierUrl,
            String contactUrl, String termsUrl, String supportInfo, boolean supportLinks, boolean pinOnly,
            SelfReg selfReg) {
        this.carrierId = carrierId;
        this.opco = opco;
        this.displayName = displayName;
        this.countryCode = countryCode;
        this.carrierUrl = carrierUrl;
        this.contactUrl = contactUrl;
        this.termsUrl = termsUrl;
        this.supportInfo = supportInfo;
        this.supportLinks = supportLinks;
        this.pinOnly = pinOnly;
        this.selfReg = selfReg;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public String getOpco() {
        return opco;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCarrierUrl() {
        return carrierUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getSupportInfo() {
        return supportInfo;
    }

    public boolean hasSupportLinks() {
        return supportLinks;
    }

    public boolean isPinOnly() {
        return pinOnly;
    }

    public SelfReg getSelfReg() {
        return selfReg;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
