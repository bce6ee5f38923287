package com.bridato.syncdrive.android.model.atp;

import com.bridato.syncdrive.android.model.ModelException;

/**
 * The failures of a carrier login (AtpHelper).
 */
public final class AtpExceptions {

    private AtpExceptions() {
    }

    /** The credentials were refused. */
    public static class AtpLoginFailedException extends ModelException {
        private static final long serialVersionUID = 1L;

        public AtpLoginFailedException(String message) {
            super("err_login_failed", message);
        }
    }

    /** The account may not use the service. */
    public static class AtpLoginUnauthorizedException extends ModelException {
        private static final long serialVersionUID = 1L;

        public AtpLoginUnauthorizedException(String message) {
            super("err_unauthorized", message);
        }
    }

    /** The account is read-only or terminated. */
    public static class AtpAccountReadOnlyTerminated extends ModelException {
        private static final long serialVersionUID = 1L;

        public AtpAccountReadOnlyTerminated(String message) {
            super("err_read_only_terminated", message);
        }
    }

    /** The user must choose a tariff first, at the given location. */
    public static class AtpLoginRedirectToTariffsException extends ModelException {
        private static final long serialVersionUID = 1L;
        private final String location;

        public AtpLoginRedirectToTariffsException(String location) {
            super("err_redirect_to_tariffs", "Tariff selection required");
            this.location = location;
        }

        public String getLocation() {
            return location;
        }
    }

    /** A registration found an account for the number already. */
    public static class AtpExistingAccountException extends ModelException {
        private static final long serialVersionUID = 1L;

        public AtpExistingAccountException(String message) {
            super("err_existing_account", message);
        }
    }
}
