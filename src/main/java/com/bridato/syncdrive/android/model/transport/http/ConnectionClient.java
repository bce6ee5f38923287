package com.bridato.syncdrive.android.model.transport.http;

import javax.inject.Inject;

/**
 * HTTP connection client.
 */
public class ConnectionClient {
    @Inject
    public ConnectionClient() {
    }
}
