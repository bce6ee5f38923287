package com.bridato.syncdrive.android.ui.nab.model;

/** A phone number of the account with whether the server has verified it. */
public class AccountMdn {
    private String mdn;
    private boolean verified;

    public String getMdn() {
        return mdn;
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerificationstaus(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return mdn;
    }
}
