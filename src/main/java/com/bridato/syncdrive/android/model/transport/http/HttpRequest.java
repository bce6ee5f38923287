package com.bridato.syncdrive.android.model.transport.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.inject.Inject;

/**
 * Sends GET requests over HttpURLConnection. An anonymous request drops the Authorization header.
 */
public class HttpRequest {

    private boolean anonymous;

    @Inject
    public HttpRequest() {
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public HttpResponseData get(HttpRequestData data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        for (Map.Entry<String, String> header : data.getHeaders().entrySet()) {
            if (!(anonymous && "Authorization".equals(header.getKey()))) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return new HttpResponseData(connection);
    }

    public void release(HttpResponseData response) {
        if (response != null) {
            response.close();
        }
    }
}
