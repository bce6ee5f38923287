// STAND-IN for the SyncML DS server of contact sync (README: Stand-ins).
package com.torsavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.syncml.SyncML;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the SyncML DS server of contact sync, on 127.0.0.1 with a free port: POST
 * /syncml takes SyncML 1.2 messages in WBXML. It keeps accounts (user and password, checked
 * against the basic credentials of a session's first message, else status 401), and per account
 * and server database (CONTACTS, CON, ...) a store of items (vCards by the server's ids), and per
 * device the map of its local ids to the server's ids, the anchor of its last sync and the ids
 * changed by others since.
 * <ul>
 * <li>Two-way sync (alert 200 with the anchor the server kept): the device's adds, replaces and
 * deletes go into the store and count as changes for the other devices; the server sends the
 * device the changes of others. Where both changed an item, the server wins (status 419 and its
 * own version goes to the device).</li>
 * <li>Slow sync (alert 201, a device never seen, or an anchor that disagrees: status 508): the
 * device's items are matched with the stored ones, the same vCard or the same N property
 * (the name, as the client's vCard codec writes it); a match that differs gets the server's
 * version, the others are added; stored items the device lacks are sent to it.</li>
 * </ul>
 * The device's Map tells the server the local ids of the items it sent; the session ends (and
 * the anchor is kept) with the device's last package. A test changes the store as another client
 * would (add, replace, delete) and reads it (contacts). setUnavailable puts the server in
 * maintenance: every request answers 503 with Retry-After; setDelay makes it a slow server, each
 * sync message answered that much later.
 * <p>
 * The contact history calls (POST /snapshot, /rollback, /dedupe; request and reply Base64 of
 * XML, the NAB token as password) work on the account's stores, whose every change is kept with
 * its time (setClock sets the server's time): a snapshot lists each day's adds, deletes and
 * modifies as vCards, a rollback undoes the changes since the start of the day that many days
 * ago (devices are told, so their next sync follows) and is dated in later snapshots, a dedupe
 * merges the contacts with the same name and number and lists the merged and original ones.
 * <p>
 * POST /account is the update check (AM): the Base64 text of an update-check transaction
 * (t=1&amp;sw=...); the answer, also Base64, is rc=0 with status 0 when the device's software
 * version is the latest one that a test has set (setLatestVersion), else status 1 and that
 * version's URL as updUrl; a request that is not an update check gets rc=2.
 */
public class SyncMLServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Store> stores = new HashMap<String, Store>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> lastRollbackDates = new HashMap<String, String>();
    private volatile long clock = -1;
    private volatile int unavailableSeconds;
    private volatile long delayMillis;
    private volatile String latestVersion;
    private volatile String latestUrl;

    public SyncMLServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/syncml", this::handle);
        server.createContext("/snapshot", exchange -> handleHistory(exchange, "snapshot"));
        server.createContext("/rollback", exchange -> handleHistory(exchange, "rollback"));
        server.createContext("/dedupe", exchange -> handleHistory(exchange, "dedupe"));
        server.createContext("/account", this::account);
        server.start();
    }

    /** The sync server's address (sm_connection_url), e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    /** Adds a contact as another client would; returns its server id. */
    public synchronized String add(String user, String database, String vcard) {
        Store store = store(user, database);
        String guid = store.put(null, "text/x-vcard", vcard.getBytes(StandardCharsets.UTF_8));
        store.changed(guid, null);
        return guid;
    }

    public synchronized void replace(String user, String database, String guid, String vcard) {
        Store store = store(user, database);
        store.put(guid, store.items.get(guid).type, vcard.getBytes(StandardCharsets.UTF_8));
        store.changed(guid, null);
    }

    public synchronized void delete(String user, String database, String guid) {
        Store store = store(user, database);
        store.remove(guid);
        store.changed(guid, null);
    }

    /** The stored contacts of an account's database, vCard text by server id. */
    public synchronized Map<String, String> contacts(String user, String database) {
        Map<String, String> contacts = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Item> entry : store(user, database).items.entrySet()) {
            contacts.put(entry.getKey(), new String(entry.getValue().data, StandardCharsets.UTF_8));
        }
        return contacts;
    }

    /** The server's time from now on (a test's clock); a negative value is the real time. */
    public void setClock(long millis) {
        clock = millis;
    }

    private long now() {
        return clock < 0 ? System.currentTimeMillis() : clock;
    }

    /** The newest version of the app and where to get it, for the update check. */
    public void setLatestVersion(String version, String url) {
        latestVersion = version;
        latestUrl = url;
    }

    private void account(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String request = new String(Base64.getMimeDecoder().decode(in.readAllBytes()), StandardCharsets.UTF_8);
            Map<String, String> pairs = new HashMap<String, String>();
            for (String pair : request.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String answer;
            if (!"1".equals(pairs.get("t"))) {
                answer = "rc=2";
            } else if (latestVersion == null || latestVersion.equals(pairs.get("sw"))) {
                answer = "rc=0&status=0";
            } else {
                answer = "rc=0&status=1&updUrl=" + java.net.URLEncoder.encode(latestUrl, "UTF-8");
            }
            byte[] reply = Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** A slow server: each sync message is answered that many milliseconds later (0: at once). */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    /** Seconds that a 503 tells the client to wait; 0 ends the maintenance. */
    public void setUnavailable(int retryAfterSeconds) {
        unavailableSeconds = retryAfterSeconds;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Store store(String user, String database) {
        Store store = stores.get(user + "/" + database);
        if (store == null) {
            store = new Store();
            stores.put(user + "/" + database, store);
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (unavailableSeconds > 0) {
                exchange.getResponseHeaders().set("Retry-After", String.valueOf(unavailableSeconds));
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                Node message = Node.read(in);
                if (delayMillis > 0) {
                    Thread.sleep(delayMillis);
                }
                synchronized (this) {
                    reply = answer(message).write();
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.syncml+wbxml");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The contact history calls: the request and the reply are Base64 of their XML, the user
     * signs in with the NAB token as password (SNCR_TOKEN).
     */
    private void handleHistory(HttpExchange exchange, String call) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String request;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1;) {
                    body.write(buffer, 0, read);
                }
                request = new String(Base64.getMimeDecoder().decode(body.toByteArray()), StandardCharsets.UTF_8);
            }
            String user = element(request, "auth-username");
            String reply;
            synchronized (this) {
                if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(element(request, "auth-password"))) {
                    exchange.sendResponseHeaders(401, -1);
                    return;
                }
                if (call.equals("snapshot")) {
                    reply = snapshot(user, Integer.parseInt(element(request, "snapshot-days")));
                } else if (call.equals("rollback")) {
                    reply = rollback(user, Integer.parseInt(element(request, "rollback-days")));
                } else {
                    reply = dedupe(user);
                }
            }
            byte[] data = Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } finally {
            exchange.close();
        }
    }

    /** The account's stores, by database. */
    private List<Store> stores(String user) {
        List<Store> found = new ArrayList<Store>();
        for (Map.Entry<String, Store> entry : stores.entrySet()) {
            if (entry.getKey().startsWith(user + "/")) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    /** The changes of the last days, by day (0 today), as the vCards added, deleted and modified. */
    private String snapshot(String user, int days) {
        Map<Integer, List<Change>> byDay = new java.util.TreeMap<Integer, List<Change>>();
        for (Store store : stores(user)) {
            for (Change change : store.history) {
                int day = (int) ((now() - change.time) / DAY);
                if (day <= days) {
                    byDay.computeIfAbsent(day, d -> new ArrayList<Change>()).add(change);
                }
            }
        }
        StringBuilder xml = new StringBuilder("<snapshot-response><code>4000</code><msg>OK</msg>");
        if (lastRollbackDates.containsKey(user)) {
            xml.append("<last-rollback-date>").append(lastRollbackDates.get(user)).append("</last-rollback-date>");
        }
        for (Map.Entry<Integer, List<Change>> day : byDay.entrySet()) {
            xml.append("<contact-changes><day>").append(day.getKey()).append("</day>");
            String[] kinds = {"adds", "deletes", "modifys"};
            for (int kind = 0; kind < 3; kind++) {
                xml.append('<').append(kinds[kind]).append('>');
                for (Change change : day.getValue()) {
                    int changeKind = change.before == null ? 0 : change.after == null ? 1 : 2;
                    if (changeKind == kind) {
                        Item item = change.after != null ? change.after : change.before;
                        xml.append("<contact>").append(escapeText(new String(item.data, StandardCharsets.UTF_8))).append("</contact>");
                    }
                }
                xml.append("</").append(kinds[kind]).append('>');
            }
            xml.append("</contact-changes>");
        }
        return xml.append("</snapshot-response>").toString();
    }

    /**
     * Undoes the changes made after the start of the day that many days ago, newest first; each
     * device is told of the items that changed. The date goes back in later snapshots.
     */
    private String rollback(String user, int days) {
        long dayStart = now() - now() % DAY;
        long since = dayStart - (long) days * DAY;
        for (Store store : stores(user)) {
            for (int i = store.history.size() - 1; i >= 0 && store.history.get(i).time >= since; i--) {
                Change change = store.history.remove(i);
                if (change.before == null) {
                    store.items.remove(change.guid);
                } else {
                    store.items.put(change.guid, change.before);
                }
                store.changed(change.guid, null);
            }
        }
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(since));
        lastRollbackDates.put(user, date);
        return "<rollback-response><code>4000</code><msg>OK</msg><last-rollback-date>" + date
                + "</last-rollback-date></rollback-response>";
    }

    /**
     * Merges the contacts with the same name and number into the first of them, which gains the
     * others' lines; the reply lists each merged contact with its originals.
     */
    private String dedupe(String user) {
        StringBuilder xml = new StringBuilder("<contact-dedupe-response><code>4000</code><msg>OK</msg>");
        for (Store store : stores(user)) {
            Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, Item> entry : store.items.entrySet()) {
                String vcard = new String(entry.getValue().data, StandardCharsets.UTF_8);
                String key = property(vcard, "N") + "|" + property(vcard, "TEL");
                groups.computeIfAbsent(key, k -> new ArrayList<String>()).add(entry.getKey());
            }
            for (List<String> group : groups.values()) {
                if (group.size() < 2) {
                    continue;
                }
                List<String> originals = new ArrayList<String>();
                java.util.LinkedHashSet<String> lines = new java.util.LinkedHashSet<String>();
                for (String guid : group) {
                    String vcard = new String(store.items.get(guid).data, StandardCharsets.UTF_8);
                    originals.add(vcard);
                    for (String line : vcard.split("\r?\n")) {
                        if (!line.isEmpty() && !line.equals("END:VCARD")) {
                            lines.add(line);
                        }
                    }
                }
                String merged = String.join("\r\n", lines) + "\r\nEND:VCARD\r\n";
                String first = group.get(0);
                store.put(first, store.items.get(first).type, merged.getBytes(StandardCharsets.UTF_8));
                store.changed(first, null);
                for (String guid : group.subList(1, group.size())) {
                    store.remove(guid);
                    store.changed(guid, null);
                }
                xml.append("<deduped-contact>").append(dedupedContact("merged-contact", merged));
                for (String original : originals) {
                    xml.append(dedupedContact("original-contact", original));
                }
                xml.append("</deduped-contact>");
            }
        }
        return xml.append("</contact-dedupe-response>").toString();
    }

    private static String dedupedContact(String kind, String vcard) {
        String[] name = property(vcard, "N").split(";", -1);
        return "<" + kind + "><first-name>" + escapeText(name.length > 1 ? name[1] : "") + "</first-name><last-name>"
                + escapeText(name[0]) + "</last-name><company-name>" + escapeText(property(vcard, "ORG").replace(";", " ").trim())
                + "</company-name><mobile-no>" + escapeText(property(vcard, "TEL")) + "</mobile-no></" + kind + ">";
    }

    /** The value of the first vCard property of that name (its parameters aside), or "". */
    private static String property(String vcard, String name) {
        for (String line : vcard.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && (line.startsWith(name + ":") || line.startsWith(name + ";"))) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private static String element(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < start ? null
                : xml.substring(start + name.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escapeText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The server's message in answer to a message of a device. */
    private Node answer(Node message) {
        Node header = message.get("SyncHdr");
        String device = header.text("Source/LocURI");
        String key = header.text("SessionID") + "/" + device;
        Session session = sessions.get(key);
        int headerStatus = 200;
        if (session == null) {
            String user = header.text("Source/LocName");
            String cred = header.text("Cred/Data");
            String expected = user + ":" + passwords.get(user);
            if (cred == null) {
                headerStatus = 407;
            } else if (!passwords.containsKey(user)
                    || !expected.equals(new String(Base64.getDecoder().decode(cred.trim()), StandardCharsets.UTF_8))) {
                headerStatus = 401;
            } else {
                headerStatus = 212;
                session = new Session(user, device);
                sessions.put(key, session);
            }
        }
        Node reply = new Node("SyncML");
        Node replyHeader = reply.add("SyncHdr");
        replyHeader.add("VerDTD", "1.2").add("VerProto", "SyncML/1.2").add("SessionID", header.text("SessionID"))
                .add("MsgID", session == null ? "1" : String.valueOf(++session.msgId));
        replyHeader.add("Target").add("LocURI", device);
        replyHeader.add("Source").add("LocURI", header.text("Target/LocURI"));
        Node body = reply.add("SyncBody");
        String msgRef = header.text("MsgID");
        status(body, session, msgRef, "0", "SyncHdr", null, null, headerStatus);
        if (session == null) {
            body.add("Final");
            return reply;
        }
        Node clientBody = message.get("SyncBody");
        boolean last = clientBody.get("Final") != null;
        for (Node command : clientBody.children) {
            String cmdId = command.text("CmdID");
            if ("Alert".equals(command.name) && !"222".equals(command.text("Data"))) {
                alert(session, body, msgRef, command);
            } else if ("Put".equals(command.name)) {
                session.devInf = command.text("Item/Data");
                status(body, session, msgRef, cmdId, "Put", null, null, 200);
            } else if ("Sync".equals(command.name)) {
                Part part = session.parts.get(command.text("Target/LocURI"));
                status(body, session, msgRef, cmdId, "Sync", null, null, part == null ? 404 : 200);
                for (Node change : part == null ? new ArrayList<Node>() : command.children) {
                    for (Node item : change.children) {
                        if ("Item".equals(item.name)) {
                            int code = part.slow ? part.slowItem(change, item) : part.item(change, item);
                            status(body, session, msgRef, change.text("CmdID"), change.name, null,
                                    item.text("Source/LocURI"), code);
                        }
                    }
                }
            } else if ("Map".equals(command.name)) {
                Part part = session.parts.get(command.text("Target/LocURI"));
                for (Node mapItem : command.children) {
                    if (part != null && "MapItem".equals(mapItem.name)) {
                        part.device.map.put(mapItem.text("Source/LocURI"), mapItem.text("Target/LocURI"));
                        part.device.dirty.remove(mapItem.text("Target/LocURI"));
                    }
                }
                status(body, session, msgRef, cmdId, "Map", null, null, part == null ? 404 : 200);
            } else if ("Status".equals(command.name)) {
                Object[] sent = session.sent.remove(command.text("CmdRef"));
                if (sent != null && command.text("Data").startsWith("2")) {
                    ((Part) sent[0]).confirmed((String) sent[1], (String) sent[2]);
                }
            } else if (!"Final".equals(command.name) && !"Alert".equals(command.name)) {
                status(body, session, msgRef, cmdId, command.name, null, null, 406);
            }
        }
        if (last) {
            session.packages++;
            if (session.packages == 2) {
                for (Part part : session.parts.values()) {
                    part.sendChanges(body, session);
                }
            } else if (session.packages == 3) {
                for (Part part : session.parts.values()) {
                    part.device.anchor = part.nextAnchor;
                }
                sessions.remove(key);
            }
            body.add("Final");
        }
        return reply;
    }

    /** A device's alert for a database: the sync it gets, two-way or slow. */
    private void alert(Session session, Node body, String msgRef, Node command) {
        String database = command.text("Item/Target/LocURI");
        String source = command.text("Item/Source/LocURI");
        Store store = store(session.user, database);
        Device device = store.devices.get(session.device);
        if (device == null) {
            device = new Device();
            store.devices.put(session.device, device);
        }
        Part part = new Part(store, device, database, source, command.text("Item/Meta/Anchor/Next"));
        session.parts.put(database, part);
        boolean asked = "201".equals(command.text("Data"));
        part.slow = asked || device.anchor == null || !device.anchor.equals(command.text("Item/Meta/Anchor/Last"));
        status(body, session, msgRef, command.text("CmdID"), "Alert", database, source, part.slow && !asked ? 508 : 200);
        if (part.slow) {
            device.map.clear();
            device.dirty.clear();
        }
        Node alert = body.add("Alert").add("CmdID", String.valueOf(++session.cmdId)).add("Data", part.slow ? "201" : "200");
        Node item = alert.add("Item");
        item.add("Target").add("LocURI", source);
        item.add("Source").add("LocURI", database);
        item.add("Meta").add("Anchor").add("Next", String.valueOf(store.items.size()));
    }

    private static void status(Node body, Session session, String msgRef, String cmdRef, String cmd, String targetRef,
            String sourceRef, int code) {
        body.add("Status").add("CmdID", String.valueOf(session == null ? 1 : ++session.cmdId)).add("MsgRef", msgRef)
                .add("CmdRef", cmdRef).add("Cmd", cmd).add("TargetRef", targetRef).add("SourceRef", sourceRef)
                .add("Data", String.valueOf(code));
    }

    /** The value of the vCard's N property, or null. */
    private static String name(byte[] vcard) {
        for (String line : new String(vcard, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("N:") || line.startsWith("N;")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    private static final class Item {
        final String type;
        final byte[] data;

        Item(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** The items of an account's database and the devices that sync it. */
    private final class Store {
        final Map<String, Item> items = new LinkedHashMap<String, Item>();
        final Map<String, Device> devices = new HashMap<String, Device>();
        /** Every change of the store in order: when, the item, its version before and after. */
        final List<Change> history = new ArrayList<Change>();
        int nextId;

        String put(String guid, String type, byte[] data) {
            String id = guid == null ? String.valueOf(++nextId) : guid;
            Item before = items.put(id, new Item(type == null ? "text/x-vcard" : type, data));
            history.add(new Change(now(), id, before, items.get(id)));
            return id;
        }

        Item remove(String guid) {
            Item before = items.remove(guid);
            if (before != null) {
                history.add(new Change(now(), guid, before, null));
            }
            return before;
        }

        /** The item changed (or went): each device but the one that changed it is to be told. */
        void changed(String guid, Device by) {
            for (Device device : devices.values()) {
                if (device != by) {
                    device.dirty.add(guid);
                }
            }
        }
    }

    /** A change of a stored item; before is null for an add, after for a delete. */
    private static final class Change {
        final long time;
        final String guid;
        final Item before;
        final Item after;

        Change(long time, String guid, Item before, Item after) {
            this.time = time;
            this.guid = guid;
            this.before = before;
            this.after = after;
        }
    }

    /** A device's view of a store: its local ids, its anchor and the server's changes it lacks. */
    private static final class Device {
        final Map<String, String> map = new HashMap<String, String>();
        final Set<String> dirty = new HashSet<String>();
        String anchor;

        String luid(String guid) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equals(guid)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    private static final class Session {
        final String user;
        final String device;
        final Map<String, Part> parts = new LinkedHashMap<String, Part>();
        /** The server's commands by id: part, server id, local id. */
        final Map<String, Object[]> sent = new HashMap<String, Object[]>();
        String devInf;
        int msgId;
        int cmdId;
        int packages;

        Session(String user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    /** One database of a session. */
    private static final class Part {
        final Store store;
        final Device device;
        final String database;
        final String source;
        final String nextAnchor;
        boolean slow;

        Part(Store store, Device device, String database, String source, String nextAnchor) {
            this.store = store;
            this.device = device;
            this.database = database;
            this.source = source;
            this.nextAnchor = nextAnchor;
        }

        /** A change of the device in a two-way sync; the status code. */
        int item(Node change, Node item) {
            String luid = item.text("Source/LocURI") != null ? item.text("Source/LocURI") : item.text("Target/LocURI");
            String guid = device.map.get(luid);
            String type = item.text("Meta/Type") != null ? item.text("Meta/Type") : change.text("Meta/Type");
            Node data = item.get("Data");
            if ("Delete".equals(change.name)) {
                if (guid == null) {
                    return 211;
                }
                device.map.remove(luid);
                if (device.dirty.contains(guid) && store.items.containsKey(guid)) {
                    return 419;
                }
                device.dirty.remove(guid);
                if (store.remove(guid) != null) {
                    store.changed(guid, device);
                }
                return 200;
            }
            if (guid != null && device.dirty.contains(guid)) {
                return 419;
            }
            String id = store.put(guid, type, data.bytes());
            device.map.put(luid, id);
            store.changed(id, device);
            return guid == null ? 201 : 200;
        }

        /** An item of the device in a slow sync: matched with a stored one, else added. */
        int slowItem(Node change, Node item) {
            String luid = item.text("Source/LocURI");
            byte[] data = item.get("Data").bytes();
            String match = null;
            for (Map.Entry<String, Item> entry : store.items.entrySet()) {
                if (!device.map.containsValue(entry.getKey())) {
                    if (Arrays.equals(entry.getValue().data, data)) {
                        match = entry.getKey();
                        break;
                    }
                    String name = name(data);
                    if (match == null && name != null && name.equals(name(entry.getValue().data))) {
                        match = entry.getKey();
                    }
                }
            }
            if (match != null) {
                device.map.put(luid, match);
                if (!Arrays.equals(store.items.get(match).data, data)) {
                    device.dirty.add(match);
                }
                return 200;
            }
            String type = item.text("Meta/Type") != null ? item.text("Meta/Type") : change.text("Meta/Type");
            String guid = store.put(null, type, data);
            device.map.put(luid, guid);
            store.changed(guid, device);
            return 201;
        }

        /** The server's Sync for the device: what others changed, and on a slow sync what it lacks. */
        void sendChanges(Node body, Session session) {
            if (slow) {
                for (String guid : store.items.keySet()) {
                    if (!device.map.containsValue(guid)) {
                        device.dirty.add(guid);
                    }
                }
            }
            Node sync = body.add("Sync").add("CmdID", String.valueOf(++session.cmdId));
            sync.add("Target").add("LocURI", source);
            sync.add("Source").add("LocURI", database);
            for (String guid : new ArrayList<String>(device.dirty)) {
                Item stored = store.items.get(guid);
                String luid = device.luid(guid);
                if (stored == null && luid == null) {
                    device.dirty.remove(guid);
                    continue;
                }
                String name = stored == null ? "Delete" : luid == null ? "Add" : "Replace";
                String cmdId = String.valueOf(++session.cmdId);
                Node command = sync.add(name).add("CmdID", cmdId);
                Node item = command.add("Item");
                if (luid != null) {
                    item.add("Target").add("LocURI", luid);
                } else {
                    item.add("Source").add("LocURI", guid);
                }
                if (stored != null) {
                    command.add("Meta").add("Type", stored.type);
                    item.addData(stored.data);
                }
                session.sent.put(cmdId, new Object[] { this, guid, luid });
            }
        }

        /** The device took the server's change. */
        void confirmed(String guid, String luid) {
            device.dirty.remove(guid);
            if (!store.items.containsKey(guid) && luid != null) {
                device.map.remove(luid);
            }
        }
    }

    /** An element of a SyncML message in WBXML: text or opaque data, and children. */
    private static final class Node {
        final String name;
        String text;
        byte[] opaque;
        final List<Node> children = new ArrayList<Node>();

        Node(String name) {
            this.name = name;
        }

        Node add(String childName) {
            Node child = new Node(childName);
            children.add(child);
            return child;
        }

        Node add(String childName, String childText) {
            if (childText != null) {
                add(childName).text = childText;
            }
            return this;
        }

        void addData(byte[] data) {
            add("Data").opaque = data;
        }

        Node get(String path) {
            Node node = this;
            for (String part : path.split("/")) {
                Node found = null;
                for (Node child : node.children) {
                    if (child.name.equals(part)) {
                        found = child;
                        break;
                    }
                }
                if (found == null) {
                    return null;
                }
                node = found;
            }
            return node;
        }

        String text(String path) {
            Node node = get(path);
            return node == null ? null : node.opaque != null ? new String(node.opaque, StandardCharsets.UTF_8) : node.text;
        }

        byte[] bytes() {
            return opaque != null ? opaque : text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        }

        static Node read(InputStream in) throws IOException {
            WbxmlParser parser = SyncML.createParser();
            List<Node> open = new ArrayList<Node>();
            Node root = null;
            try {
                parser.setInput(in, null);
                for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
                    Node current = open.isEmpty() ? null : open.get(open.size() - 1);
                    if (event == XmlPullParser.START_TAG) {
                        Node node = current == null ? new Node(parser.getName()) : current.add(parser.getName());
                        root = root == null ? node : root;
                        open.add(node);
                    } else if (event == XmlPullParser.END_TAG) {
                        open.remove(open.size() - 1);
                    } else if (event == XmlPullParser.TEXT && current != null) {
                        current.text = current.text == null ? parser.getText() : current.text + parser.getText();
                    } else if (event == WbxmlParser.WAP_EXTENSION && current != null) {
                        current.opaque = (byte[]) parser.getWapExtensionData();
                    }
                }
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                throw new IOException(e.getMessage());
            }
            if (root == null || root.get("SyncHdr") == null || root.get("SyncBody") == null) {
                throw new IOException("not a SyncML message");
            }
            return root;
        }

        byte[] write() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WbxmlSerializer serializer = SyncML.createSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", null);
            write(serializer);
            serializer.endDocument();
            return out.toByteArray();
        }

        private void write(WbxmlSerializer serializer) throws IOException {
            serializer.startTag(null, name);
            if (opaque != null) {
                serializer.writeWapExtension(Wbxml.OPAQUE, opaque);
            } else if (text != null) {
                serializer.text(text);
            }
            for (Node child : children) {
                child.write(serializer);
            }
            serializer.endTag(null, name);
        }
    }
}
