// STAND-IN for the carrier's login (ATP sign-in) server (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the carrier's login server, a sign-in host that is not rebuilt, on 127.0.0.1. It
 * refuses every login (401) until a test sets an account to accept; an accepted account answers
 * its cloud user and token, or what the test set for it instead (a redirect to the tariffs, a
 * terminated account, an error status). POST /login (userName, password, or ssoToken);
 * POST /register (msisdn, secureToken, email, password) is refused (400, invalid PIN) unless a
 * test has sent the number a PIN; with it, the account is made and an SSO token answered.
 */
public class CarrierLoginServer implements AutoCloseable {

    private static class Account {
        String password;
        String uid;
        String token;
        int status = 200;
        String location;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** number -> PIN sent to it, with the cloud user and token its account gets. */
    private final Map<String, String[]> pins = new HashMap<String, String[]>();
    private final Map<String, String> ssoTokens = new HashMap<String, String>();

    public CarrierLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Set by a test: the account signs in with the password, as the cloud user with the token. */
    public synchronized void accept(String login, String password, String uid, String token) {
        Account account = new Account();
        account.password = password;
        account.uid = uid;
        account.token = token;
        accounts.put(login, account);
    }

    /** Set by a test: a login of the account answers the status (and location) instead. */
    public synchronized void answer(String login, int status, String location) {
        accounts.get(login).status = status;
        accounts.get(login).location = location;
    }

    /** Set by a test: the carrier sent the PIN to the number; its account will be the cloud user. */
    public synchronized void sendPin(String msisdn, String pin, String uid, String token) {
        pins.put(msisdn, new String[] {pin, uid, token});
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if ("/register".equals(path)) {
                register(exchange, form);
                return;
            }
            Account account = form.containsKey("ssoToken") ? accounts.get(ssoTokens.remove(form.get("ssoToken")))
                    : accounts.get(form.get("userName"));
            if (!"/login".equals(path) || account == null
                    || !form.containsKey("ssoToken") && !account.password.equals(form.get("password"))) {
                send(exchange, 401, "refused");
            } else if (account.status != 200) {
                if (account.location != null) {
                    exchange.getResponseHeaders().set("Location", account.location);
                }
                send(exchange, account.status, "");
            } else {
                send(exchange, 200, "{\"userUid\":\"" + account.uid + "\",\"accessToken\":\"" + account.token + "\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String msisdn = form.get("msisdn");
        String[] pin = pins.get(msisdn);
        if (accounts.containsKey(msisdn)) {
            send(exchange, 409, "{\"code\":\"2505\"}");
        } else if (pin == null || !pin[0].equals(form.get("secureToken"))) {
            send(exchange, 400, "{\"reasons\":1}");
        } else {
            accept(msisdn, form.get("password"), pin[1], pin[2]);
            String sso = UUID.randomUUID().toString();
            ssoTokens.put(sso, msisdn);
            send(exchange, 200, "{\"ssoAuthToken\":\"" + sso + "\",\"userName\":\"" + msisdn
                    + "\",\"verificationMethod\":\"email\",\"verificationTarget\":\"" + form.get("email") + "\"}");
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
