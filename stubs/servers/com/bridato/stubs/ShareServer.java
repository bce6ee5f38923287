// STAND-IN for the share service (CS) of the cloud store (README: Stand-ins).
package com.bridato.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the share service (CS) of the cloud store, in the REST/JSON form that
 * com.bridato.lcc.cs.CSOperationFactory documents: requests under {base}/users/{uid}/shares with
 * "Authorization: Bearer" the user's token or a share token. It keeps users (uid, token, e-mail,
 * phone), shares with their members and resources, inbound and outbound as seen by each user,
 * share tokens per share and user, each member's viewed state, and the notifications sent.
 * <p>
 * It runs on its own port (start(), base getBase() + "/cs"), or is hosted by another server of
 * the cloud store, which hands the requests of a context to handle(HttpExchange): only the part
 * of the path from "/users/" on counts.
 */
public class ShareServer implements HttpHandler, AutoCloseable {

    /** A member of a share, a user of the service or someone known only by address. */
    private static final class Share {
        String id;
        String ownerUid;
        JsonObject body;
        long created;
        long lastModified;
        final List<JsonObject> members = new ArrayList<>();
        final List<JsonObject> resources = new ArrayList<>();
        final Set<String> viewedBy = new HashSet<>();
        /** share token -> uid it was issued to */
        final Map<String, String> tokens = new HashMap<>();
    }

    private static final class User {
        String uid;
        String token;
        String email;
        String phone;
        String name;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private HttpServer server;
    private long clock;
    private int nextId;

    /** Serves on 127.0.0.1 with a free port; the service URL is getBase() + "/cs". */
    public synchronized ShareServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/cs", this);
        server.start();
        return this;
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value of the app's setting cs.url when the stand-in runs on its own port. */
    public String getServiceUrl() {
        return getBase() + "/cs";
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A user of the service, known by uid and token, and as a member by e-mail or phone. */
    public synchronized void addUser(String uid, String token, String email, String phone, String name) {
        User user = new User();
        user.uid = uid;
        user.token = token;
        user.email = email;
        user.phone = phone;
        user.name = name;
        users.put(uid, user);
    }

    /** The share tokens handed out so far stop working, as they do when they expire. */
    public synchronized void expireShareTokens() {
        for (Share share : shares.values()) {
            share.tokens.clear();
        }
    }

    /** The notifications sent: message and recipients, as JSON. */
    public synchronized List<String> getNotifications() {
        List<String> result = new ArrayList<>();
        for (JsonObject n : notifications) {
            result.add(n.toString());
        }
        return result;
    }

    /** The shares as the service keeps them, as JSON (seen by their owner). */
    public synchronized List<String> getShares() {
        List<String> result = new ArrayList<>();
        for (Share share : shares.values()) {
            result.add(toJson(share, users.get(share.ownerUid)).toString());
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            int at = path.indexOf("/users/");
            String body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Object[] answer;
            synchronized (this) {
                answer = at < 0 ? error(404, "no such resource")
                        : answer(exchange.getRequestMethod(), path.substring(at + "/users/".length()),
                                query(exchange.getRequestURI().getRawQuery()), auth, body,
                                exchange.getRequestURI().toString());
            }
            int status = (Integer) answer[0];
            byte[] bytes = answer[1] == null ? new byte[0] : answer[1].toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 0) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** {status, body} for one request; rest is the path after "/users/". */
    private Object[] answer(String method, String rest, Map<String, List<String>> query, String auth, String body,
            String uri) {
        String[] parts = rest.split("/");
        User user = users.get(decode(parts[0]));
        if (user == null || parts.length < 2 || !"shares".equals(parts[1])) {
            return error(404, "no such resource");
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        boolean userToken = user.token.equals(token);
        if (parts.length == 2 || "count".equals(parts[2]) && parts.length == 3) {
            if (!userToken) {
                return error(401, "token not valid");
            }
            if ("POST".equals(method) && parts.length == 2) {
                return ok(createShare(user, JsonParser.parseString(body).getAsJsonObject()));
            }
            if (!"GET".equals(method)) {
                return error(405, "method not allowed");
            }
            List<Share> list = list(user, first(query, "direction"), first(query, "until"), first(query, "since"));
            if (parts.length == 3) {
                JsonObject count = new JsonObject();
                count.addProperty("value", list.size());
                return ok(count);
            }
            String max = first(query, "max");
            JsonArray array = new JsonArray();
            for (Share share : list) {
                if (max != null && array.size() >= Integer.parseInt(max)) {
                    break;
                }
                array.add(toJson(share, user));
            }
            JsonObject result = new JsonObject();
            result.add("shares", array);
            return ok(result);
        }
        Share share = shares.get(decode(parts[2]));
        if (share == null) {
            return error(404, "no such share");
        }
        boolean owner = share.ownerUid.equals(user.uid);
        boolean member = isMember(share, user);
        boolean shareToken = token != null && user.uid.equals(share.tokens.get(token));
        if (!userToken && !shareToken) {
            return error(401, "token not valid");
        }
        if (!owner && !member) {
            return error(403, "not a member of the share");
        }
        String sub = parts.length > 3 ? parts[3] : "";
        String key = method + " " + sub;
        switch (key) {
            case "GET ":
                return ok(toJson(share, user));
            case "GET resources":
                return ok(resources(share, query, uri));
            case "GET auth":
            case "POST auth":
                if (!userToken) {
                    return error(401, "a share token is asked for with the user's token");
                }
                String shareTokenValue = null;
                if ("GET auth".equals(key)) {
                    for (Map.Entry<String, String> e : share.tokens.entrySet()) {
                        if (e.getValue().equals(user.uid)) {
                            shareTokenValue = e.getKey();
                        }
                    }
                } else {
                    share.tokens.values().remove(user.uid);
                }
                if (shareTokenValue == null) {
                    shareTokenValue = UUID.randomUUID().toString();
                    share.tokens.put(shareTokenValue, user.uid);
                }
                JsonObject shareAuth = new JsonObject();
                shareAuth.addProperty("token", shareTokenValue);
                shareAuth.addProperty("expires", now() + 3600000L);
                return ok(shareAuth);
            case "PUT viewed":
            case "DELETE viewed":
                if (method.equals("PUT")) {
                    share.viewedBy.add(user.uid);
                } else {
                    share.viewedBy.remove(user.uid);
                }
                return ok(null);
            case "DELETE membership":
                if (owner) {
                    return error(409, "the owner cannot leave the share");
                }
                for (Iterator<JsonObject> it = share.members.iterator(); it.hasNext(); ) {
                    if (matches(it.next(), user)) {
                        it.remove();
                    }
                }
                share.viewedBy.remove(user.uid);
                share.tokens.values().remove(user.uid);
                return ok(null);
            default:
                break;
        }
        if (!owner) {
            return error(403, "only the owner changes the share");
        }
        switch (key) {
            case "DELETE ":
                shares.remove(share.id);
                return ok(null);
            case "POST members":
                for (JsonElement m : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("members")) {
                    share.members.add(m.getAsJsonObject());
                }
                share.lastModified = now();
                return ok(null);
            case "DELETE members":
                List<String> emails = query.getOrDefault("email", new ArrayList<>());
                for (Iterator<JsonObject> it = share.members.iterator(); it.hasNext(); ) {
                    String email = string(it.next(), "email");
                    for (String e : emails) {
                        if (e.equalsIgnoreCase(email)) {
                            it.remove();
                            break;
                        }
                    }
                }
                share.lastModified = now();
                return ok(null);
            case "POST resources":
                addResources(share, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("resources"));
                share.lastModified = now();
                return ok(null);
            case "DELETE resources":
                List<String> ids = query.getOrDefault("id", new ArrayList<>());
                share.resources.removeIf(r -> ids.contains(string(r, "id")));
                share.lastModified = now();
                return ok(null);
            case "POST notifications":
                JsonObject notification = JsonParser.parseString(body).getAsJsonObject();
                notification.addProperty("share", share.id);
                notifications.add(notification);
                return ok(null);
            default:
                return error(405, "method not allowed");
        }
    }

    private JsonObject createShare(User owner, JsonObject body) {
        Share share = new Share();
        share.id = "s" + (++nextId);
        share.ownerUid = owner.uid;
        share.body = body;
        share.created = now();
        share.lastModified = share.created;
        if (body.has("members")) {
            for (JsonElement m : body.getAsJsonArray("members")) {
                share.members.add(m.getAsJsonObject());
            }
        }
        if (body.has("resources")) {
            addResources(share, body.getAsJsonArray("resources"));
        }
        shares.put(share.id, share);
        return toJson(share, owner);
    }

    private void addResources(Share share, JsonArray resources) {
        for (JsonElement r : resources) {
            JsonObject resource = r.getAsJsonObject();
            resource.addProperty("id", "r" + (++nextId));
            resource.addProperty("lastModified", now());
            share.resources.add(resource);
        }
    }

    /** The user's shares of the direction modified between since and until, newest first. */
    private List<Share> list(User user, String direction, String until, String since) {
        List<Share> result = new ArrayList<>();
        long upper = until == null ? Long.MAX_VALUE : Long.parseLong(until);
        long lower = since == null ? 0 : Long.parseLong(since);
        for (Share share : shares.values()) {
            boolean mine = share.ownerUid.equals(user.uid);
            boolean wanted = "outbound".equals(direction) ? mine
                    : !mine && isMember(share, user) && (!"unviewed".equals(direction)
                            || !share.viewedBy.contains(user.uid));
            if (wanted && share.lastModified <= upper && share.lastModified >= lower) {
                result.add(share);
            }
        }
        result.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        return result;
    }

    /** A page of max resources from the offset that the cursor names, with next and previous links. */
    private JsonObject resources(Share share, Map<String, List<String>> query, String uri) {
        String cursor = first(query, "cursor");
        String maxValue = first(query, "max");
        int start = cursor == null ? 0 : Integer.parseInt(cursor);
        int max = maxValue == null ? share.resources.size() : Integer.parseInt(maxValue);
        int end = Math.min(share.resources.size(), start + max);
        JsonArray array = new JsonArray();
        for (int i = start; i < end; i++) {
            array.add(share.resources.get(i));
        }
        String self = uri.replaceAll("[?&]cursor=[^&]*", "");
        String prefix = self + (self.contains("?") ? "&" : "?") + "cursor=";
        JsonArray links = new JsonArray();
        if (end < share.resources.size()) {
            links.add(link("next", prefix + end));
        }
        if (start > 0) {
            links.add(link("previous", prefix + Math.max(0, start - max)));
        }
        JsonObject result = new JsonObject();
        result.add("resources", array);
        result.add("links", links);
        return result;
    }

    private static JsonObject link(String rel, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", href);
        return link;
    }

    private JsonObject toJson(Share share, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", share.id);
        json.add("type", share.body.get("type"));
        json.add("name", share.body.get("name"));
        json.addProperty("status", 0);
        User owner = users.get(share.ownerUid);
        JsonObject sharer = new JsonObject();
        sharer.addProperty("name", owner.name);
        sharer.addProperty("email", owner.email);
        json.add("sharer", sharer);
        json.addProperty("created", share.created);
        json.addProperty("lastModified", share.lastModified);
        json.addProperty("viewed", share.ownerUid.equals(viewer.uid) || share.viewedBy.contains(viewer.uid));
        json.addProperty("resourceCount", share.resources.size());
        json.add("members", gson.toJsonTree(share.members));
        json.add("resources", gson.toJsonTree(share.resources));
        return json;
    }

    private boolean isMember(Share share, User user) {
        for (JsonObject member : share.members) {
            if (matches(member, user)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject member, User user) {
        String email = string(member, "email");
        String phone = string(member, "phoneNumber");
        return email != null && email.equalsIgnoreCase(user.email) || phone != null && phone.equals(user.phone);
    }

    /** Times of changes strictly increase, so the newest-first order is never a tie. */
    private long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Object[] ok(JsonObject body) {
        return new Object[]{body == null ? 204 : 200, body};
    }

    private static Object[] error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Object[]{status, body};
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.computeIfAbsent(decode(pair.substring(0, eq)), k -> new ArrayList<>())
                            .add(decode(pair.substring(eq + 1)));
                }
            }
        }
        return result;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
