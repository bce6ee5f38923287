// STAND-IN for the web script that gives the companion app's install location (README: Stand-ins).
package com.galsavik.mhood.services.companion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the web script that tells where the companion app can be installed from. It runs on
 * 127.0.0.1 with a free port; the app reaches it through the setting mservices.location.url (see
 * {@link #url()}). A POST of {"versionCode":"n"} is answered with {"type":1,"uri":...}, the install
 * location it was given; a body without a versionCode gets 400.
 */
public final class InstallLocationServer implements HttpHandler {
    private final HttpServer server;
    private final String installUri;

    public InstallLocationServer(String installUri) throws IOException {
        this.installUri = installUri;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/exec", this);
        this.server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/exec";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        String body = "{}";
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            if ("POST".equals(exchange.getRequestMethod()) && request.has("versionCode")) {
                JSONObject reply = new JSONObject();
                reply.put("type", 1);
                reply.put("uri", installUri);
                status = 200;
                body = reply.toString();
            }
        } catch (JSONException e) {
            // answered 400 below
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
