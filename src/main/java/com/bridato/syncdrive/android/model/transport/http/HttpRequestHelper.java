package com.bridato.syncdrive.android.model.transport.http;

import javax.inject.Inject;

/**
 * HTTP request helpers.
 */
public class HttpRequestHelper {
    @Inject
    public HttpRequestHelper() {
    }
}
