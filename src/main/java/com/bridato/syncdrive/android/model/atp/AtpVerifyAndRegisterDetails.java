package com.bridato.syncdrive.android.model.atp;

import com.bridato.syncdrive.android.model.ModelException;

/**
 * Outcome of a carrier registration (AtpHelper.verifyAndRegister).
 */
public final class AtpVerifyAndRegisterDetails {

    private AtpVerifyAndRegisterDetails() {
    }

    /** A registration that went through: the SSO token to log in with, the user name and how it is verified. */
    public static class VerifyAndRegReturnData {
        public String ssoAuthToken;
        public String userName;
        public String verificationMethod;
        /** Where the verification goes: the e-mail address or number it is sent to. */
        public String verificationTarget;

        public VerifyAndRegReturnData(String ssoAuthToken, String userName, String verificationMethod) {
            this.ssoAuthToken = ssoAuthToken;
            this.userName = userName;
            this.verificationMethod = verificationMethod;
        }
    }

    /** A registration refused for the reasons it names. */
    public static class AtpVerifyAndRegisterDetailsException extends ModelException {
        private static final long serialVersionUID = 1L;

        public static final int INVALID_PIN = 1;
        public static final int MSISDN_INVALID = 2;
        public static final int MSISDN_IN_USE = 4;
        public static final int EMAIL_IN_USE = 8;
        public static final int INVALID_PASSWORD = 16;

        private final int reasons;

        public AtpVerifyAndRegisterDetailsException(int reasons, String message) {
            super("err_registration", message);
            this.reasons = reasons;
        }

        public boolean isInvalidPIN() {
            return (reasons & INVALID_PIN) != 0;
        }

        public boolean isMSISDNInvalid() {
            return (reasons & MSISDN_INVALID) != 0;
        }

        public boolean isMSISDNInUse() {
            return (reasons & MSISDN_IN_USE) != 0;
        }

        public boolean isEmailInUse() {
            return (reasons & EMAIL_IN_USE) != 0;
        }

        public boolean isInvalidPassword() {
            return (reasons & INVALID_PASSWORD) != 0;
        }
    }
}
