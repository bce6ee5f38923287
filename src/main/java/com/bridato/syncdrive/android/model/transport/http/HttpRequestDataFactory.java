package com.bridato.syncdrive.android.model.transport.http;

import com.bridato.syncdrive.android.model.configuration.Client;

import javax.inject.Inject;

/**
 * Creates request data carrying the client's default headers.
 */
public class HttpRequestDataFactory {

    private final Client client;

    @Inject
    public HttpRequestDataFactory(Client client) {
        this.client = client;
    }

    public HttpRequestData create(String url) {
        HttpRequestData data = new HttpRequestData(url);
        if (client.getUserAgent() != null) {
            data.addHeader("User-Agent", client.getUserAgent());
        }
        return data;
    }
}
