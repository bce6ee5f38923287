// STAND-IN for the carrier's tariff (billing) server (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the carrier's tariff (billing) server, on 127.0.0.1. GET /{location} answers the
 * tariffs offered there with a fresh nonce (JSON), 404 for a location that offers none.
 * POST /order (nonce, productId) answers 402, unpaid, unless a test has set the product paid;
 * a paid order with the nonce handed out answers 200. The orders received are kept.
 */
public class TariffServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> offers = new HashMap<String, String>();
    private final Set<String> nonces = new HashSet<String>();
    private final Set<String> paid = new HashSet<String>();
    /** The orders received, as "nonce productId". */
    public final java.util.List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public TariffServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The location offers a tariff (JSON array items). */
    public synchronized void offer(String location, String productId, String name, String capacity, String price,
            String interval) {
        String item = "{\"productId\":\"" + productId + "\",\"productName\":\"" + name + "\",\"capacity\":\""
                + capacity + "\",\"subscriptionPrice\":\"" + price + "\",\"subscriptionInterval\":\"" + interval
                + "\"}";
        String old = offers.get(location);
        offers.put(location, old == null ? item : old + "," + item);
    }

    /** Set by a test only: the product counts as paid. */
    public synchronized void setPaid(String productId) {
        paid.add(productId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod()) && "order".equals(path)) {
                Map<String, String> form = form(exchange.getRequestBody());
                orders.add(form.get("nonce") + " " + form.get("productId"));
                boolean ok = nonces.remove(form.get("nonce")) && paid.contains(form.get("productId"));
                send(exchange, ok ? 200 : 402, ok ? "ordered" : "unpaid");
                return;
            }
            String items = offers.get(path);
            if (!"GET".equals(exchange.getRequestMethod()) || items == null) {
                send(exchange, 404, "not found");
                return;
            }
            String nonce = UUID.randomUUID().toString();
            nonces.add(nonce);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, "{\"nonce\":\"" + nonce + "\",\"tariffs\":[" + items + "]}");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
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
