// STAND-IN for the TV service that shows the user's cloud content on a TV (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Plain stand-in for the TV service (a device host, not rebuilt), on 127.0.0.1 with a free port.
 * A TV asks it for a code to show ({@link #showCode}); POST /sessions?code=.. with
 * "Authorization: Bearer &lt;token&gt;" pairs that TV with the token's cloud (201, the session's
 * address in Location), 404 for a code that no TV shows, 401 without a token. DELETE /sessions/{id}
 * ends the session (204). {@link #tokenOf} tells whose cloud a TV shows.
 */
public class TvServer implements AutoCloseable {

    private final HttpServer server;
    private final Random random = new Random();
    private final Set<String> shown = new HashSet<String>();
    /** Session id to "code token". */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();

    public TvServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A TV shows a fresh code to pair with. */
    public synchronized String showCode() {
        String code = String.format("%06d", random.nextInt(1000000));
        shown.add(code);
        return code;
    }

    /** The token of the cloud that the TV of this code shows, or null while it is not paired. */
    public synchronized String tokenOf(String code) {
        for (String[] session : sessions.values()) {
            if (session[0].equals(code)) {
                return session[1];
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if ("POST".equals(method) && "/sessions".equals(path)) {
            String query = exchange.getRequestURI().getRawQuery();
            String code = query != null && query.startsWith("code=")
                    ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : null;
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(exchange, 401);
            } else if (!shown.remove(code)) {
                send(exchange, 404);
            } else {
                String id = Integer.toString(sessions.size() + 1) + "-" + code;
                sessions.put(id, new String[] { code, auth.substring(7) });
                exchange.getResponseHeaders().set("Location", getBase() + "sessions/" + id);
                send(exchange, 201);
            }
        } else if ("DELETE".equals(method) && path.startsWith("/sessions/")) {
            send(exchange, sessions.remove(path.substring(10)) != null ? 204 : 404);
        } else {
            send(exchange, 404);
        }
    }

    private static void send(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        OutputStream out = exchange.getResponseBody();
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
