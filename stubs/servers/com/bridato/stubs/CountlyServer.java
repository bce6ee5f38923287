// STAND-IN for the Countly analytics endpoint that the content transfer's statistics go to (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Countly server on 127.0.0.1 with a free port: GET /i takes one session or events
 * request in its query (app_key, device_id, begin_session, session_duration, events as URL-encoded
 * JSON, ...), keeps its decoded parameters and answers {"result":"Success"}. A request without
 * app_key or device_id, or whose device_id is empty or "null", is answered 400.
 */
public class CountlyServer {
    private final HttpServer server;
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    public CountlyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/i", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String deviceId = params.get("device_id");
                boolean valid = params.containsKey("app_key") && deviceId != null && deviceId.length() > 0
                        && !"null".equals(deviceId);
                if (valid) {
                    synchronized (requests) {
                        requests.add(params);
                        requests.notifyAll();
                    }
                }
                byte[] body = (valid ? "{\"result\":\"Success\"}" : "{\"result\":\"Missing parameter\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(valid ? 200 : 400, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The first request that carries the parameter, waiting up to timeoutMillis for it. */
    public Map<String, String> awaitRequestWith(String parameter, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (Map<String, String> request : requests) {
                    if (request.containsKey(parameter)) {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }
}
