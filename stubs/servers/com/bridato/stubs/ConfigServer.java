// STAND-IN for the configuration server (SNC config, carrier file, client config) (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the configuration server (SNC config, carrier file, client config). It serves the
 * XML files of a folder (stubs/config) on 127.0.0.1: GET /a/b answers the file a/b of the folder,
 * with ${base} replaced by the server's own address (and ${name} by the address set for it), or 404 when there is none. failWith(code)
 * makes every answer that status, as a server in trouble would.
 */
public class ConfigServer implements AutoCloseable {

    private final File root;
    private final HttpServer server;
    private volatile int failStatus;
    private final java.util.Map<String, String> addresses = new java.util.concurrent.ConcurrentHashMap<>();

    public ConfigServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that ${base} stands for, e.g. http://127.0.0.1:40123 */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** ${name} in the files stands for this address (another stand-in's); a line naming one not set is left out. */
    public void set(String name, String address) {
        addresses.put(name, address);
    }

    /** From now on every request answers this status; 0 serves the files again. */
    public void failWith(int status) {
        failStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (failStatus != 0) {
                send(exchange, failStatus, "server error");
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(root.getPath())
                    || !file.isFile()) {
                send(exchange, 404, "not found");
                return;
            }
            String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            body = body.replace("${base}", getBase());
            for (java.util.Map.Entry<String, String> a : addresses.entrySet()) {
                body = body.replace("${" + a.getKey() + "}", a.getValue());
            }
            send(exchange, 200, body.replaceAll("(?m)^.*\\$\\{\\w+\\}.*\\R", ""));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
