package com.bridato.syncdrive.android.model.configuration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This client's identity on the wire: the user agent that SyncDrive builds at start.
 */
@Singleton
public class Client {

    private String userAgent;

    @Inject
    public Client() {
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
