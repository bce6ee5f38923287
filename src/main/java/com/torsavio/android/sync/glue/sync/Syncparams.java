package com.torsavio.android.sync.glue.sync;

/**
 * This is used for holding the parameters of the event
 */
public interface Syncparams extends SyncConstants {
    /**
     * Name of the account
     */
    public static final String PARAM_ACCOUNT_NAME = "accountName";

    /**
     * Auth domain header
     */
    public static final String PARAM_AUTH_DOMAIN_HEADER = "AUTH_DOMAIN_HEADER";
    
    /**
     * Parameter key under which the rollback day is passed with an event.
     */
    public static final String ROLLBACK_DAY = "rollbackday";
}
