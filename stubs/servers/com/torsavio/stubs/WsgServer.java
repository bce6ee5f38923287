// STAND-IN for the WSG contacts service (README: Stand-ins).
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WSG contacts service (REST with XML bodies under /wsg/public/nab/v1), on
 * 127.0.0.1 with a free port. It keeps users (login and password, and an SSO token once a test
 * sets one), the tokens it hands out, accounts (email, feature code, need-prov, and for an account
 * that a test suspends the days left to reactivate it), each account's endpoints with their
 * attributes, its MDNs, and the texts it sends to phones.
 * <ul>
 * <li>GET {user}/account/tokens: Basic user:password (domain vzw.portal.sso) or user:Base64 of the
 * SSO token (vzw.devices.sso.domain), or user:the companion's SSO token (r4g.sso.domain, checked
 * with the companion as setSsoCheck says) gives new NAB, DV and refresh tokens; else 401.</li>
 * <li>Every other call but the access code notification needs Basic account:NAB token, else 401.
 * GET/PUT {a}/account, POST /account, GET/POST/PUT {a}/endpoints, DELETE {a}/endpoints/{id},
 * POST messaging/{a}/accesscode (texts the code to the MDN), POST {a}/profile/verify (checks the
 * code texted by requestProfileVerification), GET {a}/account/mdns, GET {a}/alerts (the sync
 * authorization alerts a test raised), PUT {a}/endpoints with a DELETE operation, GET {a}/ab (the
 * address books, or a page of one's contacts: all as adds, or since a date as modifies and
 * deletes) and PUT {a}/ab/contacts (a MODIFY of contacts, each keeping the new fields with a
 * new version), GET/PUT {a}/prefs (buddy sync on or off), GET/PUT {a}/profile and
 * {a}/profileview (the profile and its views by profile type; a view answers its name and note
 * fields empty, which stand for the profile's own) and GET/PUT {a}/buddies (the buddies and
 * their status), GET/POST/PUT {a}/ab/groups (the groups of the address books and their contacts),
 * GET {a}/ab/shared?guid= (a contact or group that others shared with the account; 404 when the
 * account keeps none of that guid).</li>
 * </ul>
 * The location URI of the tokens forwards to the carrier's SNC configuration ({@link #carrierConfig}).
 * failNext makes the next requests answer an HTTP status (401, 403, 503 with Retry-After).
 */
public class WsgServer implements AutoCloseable {

    private static final String PREFIX = "/wsg/public/nab/v1/";
    private static final String OK = "<f1:code>4000</f1:code><f1:msg>OK</f1:msg>";

    /** An account of the service. */
    public static class Account {
        public final String user;
        public String password;
        public String ssoToken;
        public String nabToken;
        public String dvToken;
        public String refreshToken;
        public boolean created;
        /** whether the account has a cloud store (the summary's lcid); false for contacts only */
        public boolean cloud = true;
        public String email;
        public String featureCode;
        /** set by a test that suspends the account: the days left to reactivate it (daystoreactivatedv) */
        public Integer daysToReactivate;
        /** endpoint id to its type and attributes (the type under "type") */
        public final Map<String, Map<String, String>> endpoints = new LinkedHashMap<String, Map<String, String>>();
        /** sync authorization alerts: endpoint id to its type */
        public final Map<String, String> alerts = new LinkedHashMap<String, String>();
        /** address books by name */
        public final Map<String, AddressBook> addressBooks = new LinkedHashMap<String, AddressBook>();
        /** MDN to verified */
        public final Map<String, Boolean> mdns = new LinkedHashMap<String, Boolean>();
        /** the buddy sync preference (enable.buddy.sync) */
        public boolean buddySync;
        /** the profile's fields as GET {a}/profile answers them, or null before one is set */
        public String profile;
        /** profile views: profile type to its fields */
        public final Map<String, String> profileViews = new LinkedHashMap<String, String>();
        /** groups by id */
        public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
        /** buddies by buddy user id: {contact id, status} */
        public final Map<String, String[]> buddies = new LinkedHashMap<String, String[]>();
        /** contacts and groups shared with the account, by guid */
        public final Map<String, Shared> shared = new LinkedHashMap<String, Shared>();
        String verificationCode;
        String verificationMdn;

        Account(String user) {
            this.user = user;
        }
    }

    /** A stored contact: its version, the XML of its fields, when it last changed, whether deleted. */
    public static class StoredContact {
        public int version = 1;
        public String fields;
        public long modified;
        public boolean deleted;
    }

    /** A group of an address book: its name and the ids of its contacts. */
    public static class Group {
        public String name;
        public String addressBook;
        public final List<String> contacts = new ArrayList<String>();
    }

    /** A shared contact or group: the group's name (null for a contact) and the contacts' fields by guid. */
    public static class Shared {
        public String groupName;
        public final Map<String, String> contacts = new LinkedHashMap<String, String>();
    }

    /** An address book of an account: its contacts by id. */
    public static class AddressBook {
        public final Map<String, StoredContact> contacts = new LinkedHashMap<String, StoredContact>();

        long lastModified() {
            long last = 0;
            for (StoredContact contact : contacts.values()) {
                last = Math.max(last, contact.modified);
            }
            return last;
        }
    }

    /** A text message the service sent. */
    public static class Sms {
        public final String to;
        public final String text;

        Sms(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Sms> texts = new ArrayList<Sms>();
    private final SecureRandom random = new SecureRandom();
    private java.util.function.BiPredicate<String, String> ssoCheck;
    private int failStatus;
    private int nextContactId;
    private int failCount;

    public WsgServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/wsg", this::handle);
        server.createContext("/location/", this::location);
        server.start();
    }

    /** Told of each cloud (DV) token handed out, with the account's lcid, as the cloud store learns of sign-ins. */
    public volatile java.util.function.BiConsumer<String, String> dvTokens;

    /** Told of each NAB token handed out, with the account, as the contacts (SyncML) server learns of sign-ins. */
    public volatile java.util.function.BiConsumer<String, String> nabTokens;

    /** Where the carrier's SNC configurations live (the configuration server's .../sncconfig). */
    public volatile String carrierConfig;

    /** The location URI of the tokens ({@code /location/<user>/<opco>}) sends the app on to the carrier's config. */
    private void location(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        boolean known = carrierConfig != null && path.split("/").length == 4;
        if (known) {
            exchange.getResponseHeaders().set("Location", carrierConfig + path.substring(path.lastIndexOf('/'))
                    + (query == null ? "" : "?" + query));
        }
        exchange.sendResponseHeaders(known ? 302 : 404, -1);
        exchange.close();
    }

    /** The service's address (wsg_connection_url). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A user who signed up with the carrier; the WSG account is created by the app. */
    public synchronized Account addUser(String user, String password) {
        Account account = new Account(user);
        account.password = password;
        accounts.put(user, account);
        return account;
    }

    public synchronized Account account(String user) {
        return accounts.get(user);
    }

    /** The carrier's sign-in app holds this token for the user. */
    public synchronized void setSsoToken(String user, String token) {
        accounts.get(user).ssoToken = token;
    }

    public synchronized List<Sms> texts() {
        return new ArrayList<Sms>(texts);
    }

    /** The profile's new number waits for the code the service texts to it. */
    public synchronized void requestProfileVerification(String user, String mdn) {
        Account account = accounts.get(user);
        account.verificationMdn = mdn;
        account.verificationCode = String.valueOf(1000 + random.nextInt(9000));
        account.mdns.put(mdn, false);
        texts.add(new Sms(mdn, "Your verification code is " + account.verificationCode));
    }

    /** How the service asks the companion sign-in service whether a user's SSO token is its own. */
    public synchronized void setSsoCheck(java.util.function.BiPredicate<String, String> check) {
        ssoCheck = check;
    }

    /** Adds a contact (the XML of its fields) to an address book of the account; its id. */
    public synchronized String addContact(String user, String addressBook, String fields) {
        AddressBook book = accounts.get(user).addressBooks.computeIfAbsent(addressBook, name -> new AddressBook());
        StoredContact contact = new StoredContact();
        contact.fields = fields;
        contact.modified = System.currentTimeMillis();
        String id = String.valueOf(++nextContactId);
        book.contacts.put(id, contact);
        return id;
    }

    /** Someone shares a contact (the XML of its fields) with the user; its guid. */
    public synchronized String shareContact(String user, String fields) {
        String guid = java.util.UUID.randomUUID().toString();
        Shared shared = new Shared();
        shared.contacts.put(guid, fields);
        accounts.get(user).shared.put(guid, shared);
        return guid;
    }

    /** Someone shares a group of contacts (the XML of each one's fields) with the user; its guid. */
    public synchronized String shareGroup(String user, String name, String... fields) {
        Shared shared = new Shared();
        shared.groupName = name;
        for (String contact : fields) {
            shared.contacts.put(java.util.UUID.randomUUID().toString(), contact);
        }
        String guid = java.util.UUID.randomUUID().toString();
        accounts.get(user).shared.put(guid, shared);
        return guid;
    }

    /** The next count requests answer this HTTP status. */
    public synchronized void failNext(int status, int count) {
        failStatus = status;
        failCount = count;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String[] reply;
            synchronized (this) {
                reply = answer(exchange, body);
            }
            int status = Integer.parseInt(reply[0]);
            byte[] data = reply[1] == null ? new byte[0] : reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            if (status == 503) {
                exchange.getResponseHeaders().set("Retry-After", "120");
            }
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** The status and body of the reply. */
    private String[] answer(HttpExchange exchange, String body) {
        if (failCount > 0) {
            failCount--;
            return new String[] {String.valueOf(failStatus), null};
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String[] parts = path.split("/");
        String[] credentials = credentials(exchange);
        if (path.equals("account") && method.equals("POST")) {
            Account account = authorized(credentials, credentials == null ? null : credentials[0]);
            if (account == null) {
                return new String[] {"401", null};
            }
            account.created = true;
            account.email = value(body, "email");
            account.featureCode = value(body, "featurecode");
            return status();
        }
        if (parts[0].equals("messaging") && parts.length == 3) {
            Account account = authorized(credentials, parts[1]);
            if (account == null) {
                return new String[] {"401", null};
            }
            String mdn = value(body, "mdn");
            account.mdns.put(mdn, false);
            texts.add(new Sms(mdn, "The access code for CloudLocker is: " + value(body, "accessCode")));
            return status();
        }
        String rest = path.substring(parts[0].length());
        if (rest.startsWith("/account/tokens")) {
            return tokens(exchange, parts[0], credentials);
        }
        Account account = authorized(credentials, parts[0]);
        if (account == null) {
            return new String[] {"401", null};
        }
        if (rest.equals("/account") && method.equals("GET")) {
            return summary(account);
        }
        if (rest.equals("/account") && method.equals("PUT")) {
            String email = value(body, "email");
            if (email != null) {
                account.email = email;
            }
            String feature = value(body, "featurecode");
            if (feature != null) {
                account.featureCode = feature;
            }
            return status();
        }
        if (rest.equals("/account/mdns")) {
            StringBuilder xml = new StringBuilder("<f1:get-account-mdns-response xmlns:f1=\"http://www.vendor.example/xmlns/f1\"><f1:mdns>");
            for (Map.Entry<String, Boolean> mdn : account.mdns.entrySet()) {
                xml.append("<f1:mdn><f1:number>").append(mdn.getKey()).append("</f1:number><f1:verified>")
                        .append(mdn.getValue()).append("</f1:verified></f1:mdn>");
            }
            return new String[] {"200", xml.append("</f1:mdns>").append(OK).append("</f1:get-account-mdns-response>").toString()};
        }
        if (rest.equals("/profile/verify")) {
            Matcher code = Pattern.compile("verificationToken=\"([^\"]*)\"").matcher(body);
            if (account.verificationCode == null || !code.find() || !code.group(1).equals(account.verificationCode)) {
                return status(4704, "Invalid verification code");
            }
            account.mdns.put(account.verificationMdn, true);
            account.verificationCode = null;
            return status();
        }
        if (rest.equals("/endpoints") && method.equals("GET")) {
            return endpoints(account);
        }
        if (rest.equals("/endpoints") && (method.equals("POST") || method.equals("PUT"))) {
            Matcher endpoint = Pattern.compile("endpointtype=\"([^\"]*)\"\\s*endpointid=\"([^\"]*)\"").matcher(body);
            if (!endpoint.find()) {
                return status(4001, "Missing endpoint");
            }
            Map<String, String> attributes = account.endpoints.get(endpoint.group(2));
            if (body.contains("access-point-opers-request") && body.contains("DELETE>")) {
                return account.endpoints.remove(endpoint.group(2)) == null ? new String[] {"404", null} : status();
            }
            if (attributes == null) {
                if (method.equals("PUT")) {
                    return status(4404, "No such endpoint");
                }
                attributes = new LinkedHashMap<String, String>();
                account.endpoints.put(endpoint.group(2), attributes);
            }
            attributes.put("type", endpoint.group(1));
            if (value(body, "name") != null) {
                attributes.put("@name", value(body, "name"));
            }
            Matcher attribute = Pattern.compile("attribute name=\"([^\"]*)\"\\s*value=\"([^\"]*)\"").matcher(body);
            while (attribute.find()) {
                attributes.put(attribute.group(1), unescape(attribute.group(2)));
            }
            return status();
        }
        if (rest.equals("/ab") && method.equals("GET")) {
            return addressBooks(account, query(exchange));
        }
        if (rest.equals("/ab/contacts") && method.equals("PUT")) {
            return modifyContacts(account, query(exchange).get("type"), body);
        }
        if (rest.equals("/ab/shared") && method.equals("GET")) {
            return shared(account, query(exchange).get("guid"));
        }
        if (rest.equals("/alerts")) {
            StringBuilder xml = new StringBuilder("<f1:alerts-response xmlns:f1=\"http://www.vendor.example/xmlns/f1\"><f1:f1account userid=\"")
                    .append(account.user).append("\"><f1:sync-auth-status itemcount=\"").append(account.alerts.size()).append("\">");
            for (Map.Entry<String, String> alert : account.alerts.entrySet()) {
                xml.append("<f1:status endpointid=\"").append(escape(alert.getKey())).append("\" endpointtype=\"")
                        .append(escape(alert.getValue())).append("\"/>");
            }
            return new String[] {"200", xml.append("</f1:sync-auth-status></f1:f1account><f1:code>100</f1:code><f1:msg>OK</f1:msg></f1:alerts-response>").toString()};
        }
        if (rest.equals("/prefs")) {
            return preferences(account, method, body);
        }
        if (rest.equals("/profile") || rest.equals("/profileview")) {
            return profile(account, rest.equals("/profileview"), method, body);
        }
        if (rest.equals("/ab/groups")) {
            return groups(account, method, query(exchange).get("type"), body);
        }
        if (rest.equals("/buddies")) {
            return buddies(account, method, body);
        }
        if (rest.startsWith("/endpoints/") && method.equals("DELETE")) {
            return account.endpoints.remove(rest.substring("/endpoints/".length())) == null
                    ? new String[] {"404", null} : status();
        }
        return new String[] {"404", null};
    }

    private static final java.text.SimpleDateFormat DATE = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);

    static {
        DATE.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return query;
    }

    /** The book's groups with their contacts: a change of them changes the book's "groupmodified" mark. */
    private static String groupsOf(Account account, String addressBook) {
        StringBuilder groups = new StringBuilder();
        for (Map.Entry<String, Group> group : account.groups.entrySet()) {
            if (addressBook.equals(group.getValue().addressBook)) {
                groups.append(group.getKey()).append(group.getValue().name).append(group.getValue().contacts).append(';');
            }
        }
        return groups.toString();
    }

    /**
     * The address books (changes=false), or a page of one address book's changes: all its
     * contacts as adds, or those changed since the date "from" as modifies and deletes.
     */
    private String[] addressBooks(Account account, Map<String, String> query) {
        StringBuilder xml = new StringBuilder("<f1:ab-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account userid=\"")
                .append(account.user).append("\">");
        boolean changes = "true".equals(query.get("changes"));
        for (Map.Entry<String, AddressBook> entry : account.addressBooks.entrySet()) {
            if (changes && query.get("type") != null && !entry.getKey().equals(query.get("type"))) {
                continue;
            }
            AddressBook book = entry.getValue();
            int items = 0;
            for (StoredContact contact : book.contacts.values()) {
                items += contact.deleted ? 0 : 1;
            }
            xml.append("<f1:addressbook name=\"").append(escape(entry.getKey())).append("\" lastmodified=\"")
                    .append(DATE.format(new java.util.Date(book.lastModified()))).append("\" groupmodified=\"")
                    .append(Integer.toHexString(groupsOf(account, entry.getKey()).hashCode())).append("\" itemcount=\"").append(items)
                    .append("\" recycleitemcount=\"0\">");
            if (changes) {
                long from = -1;
                try {
                    from = query.get("from") == null ? -1 : DATE.parse(query.get("from")).getTime();
                } catch (java.text.ParseException e) {
                    return new String[] {"400", null};
                }
                List<String> ids = new ArrayList<String>();
                for (Map.Entry<String, StoredContact> contact : book.contacts.entrySet()) {
                    if (from < 0 ? !contact.getValue().deleted : contact.getValue().modified >= from) {
                        ids.add(contact.getKey());
                    }
                }
                int begin = Integer.parseInt(query.getOrDefault("rangebegin", "0"));
                int max = Integer.parseInt(query.getOrDefault("maxnum", "200"));
                List<String> page = ids.subList(Math.min(begin, ids.size()), Math.min(begin + max, ids.size()));
                xml.append("<f1:contacts totalcount=\"").append(ids.size()).append("\">");
                String[] kinds = from < 0 ? new String[] {"ADDS"} : new String[] {"MODS", "DELS"};
                for (String kind : kinds) {
                    xml.append("<f1:").append(kind).append('>');
                    for (String id : page) {
                        StoredContact contact = book.contacts.get(id);
                        if (kind.equals("DELS") == contact.deleted) {
                            xml.append("<f1:contact id=\"").append(id).append("\" version=\"").append(contact.version)
                                    .append("\">").append(contact.deleted ? "" : contact.fields).append("</f1:contact>");
                        }
                    }
                    xml.append("</f1:").append(kind).append('>');
                }
                xml.append("</f1:contacts>");
            }
            xml.append("</f1:addressbook>");
        }
        return new String[] {"200", xml.append("</f1:f1account>").append(OK).append("</f1:ab-get-response>").toString()};
    }

    /** The shared contact, or the shared group with its contacts, of that guid. */
    private static String[] shared(Account account, String guid) {
        guid = guid == null ? null : java.net.URLDecoder.decode(guid, StandardCharsets.UTF_8);
        Shared shared = guid == null ? null : account.shared.get(guid);
        if (shared == null) {
            return new String[] {"404", null};
        }
        StringBuilder xml = new StringBuilder("<f1:shared-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account userid=\"")
                .append(escape(account.user)).append("\">");
        if (shared.groupName != null) {
            xml.append("<f1:group guid=\"").append(escape(guid))
                    .append("\" name=\"").append(escape(shared.groupName)).append("\">");
        }
        for (Map.Entry<String, String> contact : shared.contacts.entrySet()) {
            xml.append("<f1:contact guid=\"").append(escape(contact.getKey())).append("\">").append(contact.getValue()).append("</f1:contact>");
        }
        xml.append(shared.groupName != null ? "</f1:group>" : "");
        return new String[] {"200", xml.append("</f1:f1account>").append(OK).append("</f1:shared-get-response>").toString()};
    }

    /** Replaces the fields of each contact of the MODIFY; a contact that is not there gets 4404. */
    private String[] modifyContacts(Account account, String addressBook, String body) {
        AddressBook book = addressBook == null ? null : account.addressBooks.get(addressBook);
        StringBuilder xml = new StringBuilder("<f1:contacts-operations-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:MODIFY-STATUS>");
        Matcher contact = Pattern.compile("<f1:contact version=\"(\\d+)\" id=\"([^\"]*)\" >\\s*(.*?)</f1:contact>", Pattern.DOTALL).matcher(body);
        while (contact.find()) {
            StoredContact stored = book == null ? null : book.contacts.get(contact.group(2));
            if (stored == null || stored.deleted) {
                xml.append("<f1:contact id=\"").append(escape(contact.group(2))).append("\"><f1:code>4404</f1:code><f1:msg>Not found</f1:msg></f1:contact>");
                continue;
            }
            stored.fields = contact.group(3);
            stored.version++;
            stored.modified = System.currentTimeMillis();
            xml.append("<f1:contact id=\"").append(escape(contact.group(2))).append("\" version=\"").append(stored.version)
                    .append("\"><f1:code>4000</f1:code><f1:msg>OK</f1:msg></f1:contact>");
        }
        return new String[] {"200", xml.append("</f1:MODIFY-STATUS>").append(OK).append("</f1:contacts-operations-response>").toString()};
    }

    /** GET answers enable.buddy.sync; PUT sets it from the MODIFY's attribute. */
    private static String[] preferences(Account account, String method, String body) {
        if (method.equals("PUT")) {
            Matcher sync = Pattern.compile("name=\"enable.buddy.sync\"\\s*value=\"([01])\"").matcher(body);
            if (!sync.find()) {
                return status(4100, "Bad request");
            }
            account.buddySync = sync.group(1).equals("1");
            return status();
        }
        return new String[] {"200", "<f1:preferences-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account userid=\""
                + escape(account.user) + "\"><f1:preferences><f1:attributes><f1:attribute name=\"enable.buddy.sync\" value=\""
                + (account.buddySync ? 1 : 0) + "\"/></f1:attributes></f1:preferences></f1:f1account></f1:preferences-get-response>"};
    }

    /**
     * PUT keeps the profile (or the view of its profile type) that the MODIFY carries, its
     * telephones, emails, IMs and web pages turned into the form GET answers; GET answers them.
     */
    private static String[] profile(Account account, boolean view, String method, String body) {
        if (method.equals("PUT")) {
            Matcher profile = Pattern.compile("<f1:profile(?:\\s[^>]*)?>(.*)</f1:profile>", Pattern.DOTALL).matcher(body);
            if (!profile.find()) {
                return status(4100, "Bad request");
            }
            String fields = profile.group(1)
                    .replaceAll("<f1:tel type=\"([^\"]*)\" indx=\"(\\d+)\" >(?:<f1:number>(.*?)</f1:number>)?</f1:tel>", "<f1:tel type=\"$1\" index=\"$2\">$3</f1:tel>")
                    .replaceAll("<f1:(email|im) type=\"([^\"]*)\" indx=\"\\d+\" >(?:<f1:address>(.*?)</f1:address>)?.*?</f1:\\1>", "<f1:$1 type=\"$2\">$3</f1:$1>")
                    .replaceAll("<f1:webpage type=\"([^\"]*)\" indx=\"\\d+\" >(?:<f1:url>(.*?)</f1:url>)?.*?</f1:webpage>", "<f1:url type=\"$1\">$2</f1:url>");
            if (view) {
                Matcher type = Pattern.compile("profiletype=\"([^\"]*)\"").matcher(body);
                account.profileViews.put(type.find() ? type.group(1) : "", fields);
            } else {
                account.profile = fields;
            }
            return status();
        }
        String profileId = "p" + account.user;
        if (!view) {
            return new String[] {"200", "<f1:profile-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account><f1:profile id=\""
                    + profileId + "\">" + (account.profile == null ? "" : account.profile) + "</f1:profile></f1:f1account></f1:profile-get-response>"};
        }
        StringBuilder xml = new StringBuilder("<f1:profileview-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account>");
        for (Map.Entry<String, String> entry : account.profileViews.entrySet()) {
            xml.append("<f1:profileView active=\"true\" profiletype=\"").append(escape(entry.getKey())).append("\"><f1:profile id=\"")
                    .append(profileId).append("\">").append(entry.getValue().replaceAll(VIEW_FIELDS, "<f1:$1/>")).append("</f1:profile></f1:profileView>");
        }
        return new String[] {"200", xml.append("</f1:f1account></f1:profileview-get-response>").toString()};
    }

    /** The fields a profile view answers empty: the view shows the profile's own value. */
    private static final String VIEW_FIELDS = "<f1:(firstname|lastname|middlename|nameprefix|namesuffix|nickname|note|orgname|relationship|photoreference)>[^<]*</f1:\\1>";

    /**
     * GET lists the groups of each address book with their contacts; POST adds the groups it
     * carries (with new ids); PUT deletes groups (DELETE) or adds and removes contacts of groups
     * (MODIFY with ADD or DELETE), 4404 when a group is not there.
     */
    private String[] groups(Account account, String method, String addressBook, String body) {
        Pattern contactId = Pattern.compile("<f1:contact id=\"([^\"]*)\"/>");
        if (method.equals("POST")) {
            Matcher group = Pattern.compile("<f1:group type=\"[^\"]*\" name=\"([^\"]*)\">(.*?)</f1:group>", Pattern.DOTALL).matcher(body);
            while (group.find()) {
                Group added = new Group();
                added.name = unescape(group.group(1));
                added.addressBook = addressBook;
                for (Matcher contact = contactId.matcher(group.group(2)); contact.find();) {
                    added.contacts.add(unescape(contact.group(1)));
                }
                account.groups.put("g" + (++nextContactId), added);
            }
            return status();
        }
        if (method.equals("PUT")) {
            boolean modify = body.contains("<f1:MODIFY>");
            Matcher group = Pattern.compile(modify ? "<f1:group id=\"([^\"]*)\"><f1:(ADD|DELETE)>(.*?)</f1:\\2></f1:group>"
                    : "<f1:group id=\"([^\"]*)\"/>", Pattern.DOTALL).matcher(body);
            while (group.find()) {
                Group stored = account.groups.get(unescape(group.group(1)));
                if (stored == null) {
                    return status(4404, "Not found");
                }
                if (!modify) {
                    account.groups.remove(unescape(group.group(1)));
                    continue;
                }
                for (Matcher contact = contactId.matcher(group.group(3)); contact.find();) {
                    stored.contacts.remove(unescape(contact.group(1)));
                    if (group.group(2).equals("ADD")) {
                        stored.contacts.add(unescape(contact.group(1)));
                    }
                }
            }
            return status();
        }
        StringBuilder xml = new StringBuilder("<f1:groups-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account>");
        for (String book : account.addressBooks.keySet()) {
            xml.append("<f1:addressbook name=\"").append(escape(book)).append("\">");
            for (Map.Entry<String, Group> entry : account.groups.entrySet()) {
                if (book.equals(entry.getValue().addressBook)) {
                    xml.append("<f1:group id=\"").append(entry.getKey()).append("\" name=\"").append(escape(entry.getValue().name)).append("\">");
                    for (String contact : entry.getValue().contacts) {
                        xml.append("<f1:contact id=\"").append(escape(contact)).append("\"/>");
                    }
                    xml.append("</f1:group>");
                }
            }
            xml.append("</f1:addressbook>");
        }
        return new String[] {"200", xml.append("</f1:f1account>").append(OK).append("</f1:groups-get-response>").toString()};
    }

    /** GET lists the buddies; PUT sets the status of each buddie the MODIFY names (4404 for one not there). */
    private static String[] buddies(Account account, String method, String body) {
        if (method.equals("PUT")) {
            StringBuilder xml = new StringBuilder("<f1:buddies-modify-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:MODIFY-STATUS>");
            Matcher buddie = Pattern.compile("<f1:buddie buddyuserid\\s*=\\s*\"([^\"]*)\"\\s*status=\"([^\"]*)\"").matcher(body);
            while (buddie.find()) {
                String[] buddy = account.buddies.get(unescape(buddie.group(1)));
                if (buddy == null) {
                    xml.append("<f1:buddie><f1:code>4404</f1:code><f1:msg>Not found</f1:msg></f1:buddie>");
                    continue;
                }
                buddy[1] = unescape(buddie.group(2));
                xml.append("<f1:buddie><f1:code>4000</f1:code><f1:msg>OK</f1:msg>").append(buddy(account, buddie.group(1), buddy)).append("</f1:buddie>");
            }
            return new String[] {"200", xml.append("</f1:MODIFY-STATUS>").append(OK).append("</f1:buddies-modify-response>").toString()};
        }
        StringBuilder xml = new StringBuilder("<f1:buddies-get-response xmlns:f1=\"http://www.torsavio.com/xmlns/f1\"><f1:f1account userid=\"")
                .append(escape(account.user)).append("\"><f1:buddies itemcount=\"").append(account.buddies.size()).append("\">");
        for (Map.Entry<String, String[]> entry : account.buddies.entrySet()) {
            xml.append(buddy(account, escape(entry.getKey()), entry.getValue()));
        }
        return new String[] {"200", xml.append("</f1:buddies></f1:f1account></f1:buddies-get-response>").toString()};
    }

    private static String buddy(Account account, String buddyUserId, String[] buddy) {
        return "<f1:buddy status=\"" + escape(buddy[1]) + "\" userid=\"" + escape(account.user) + "\" contactid=\"" + escape(buddy[0])
                + "\" buddyuserid=\"" + buddyUserId + "\"/>";
    }

    private String[] tokens(HttpExchange exchange, String user, String[] credentials) {
        Account account = accounts.get(user);
        String domain = exchange.getRequestHeaders().getFirst("Authorization-Domain");
        boolean valid = false;
        if (account != null && credentials != null && credentials[0].equals(user)) {
            if ("vzw.portal.sso".equals(domain)) {
                valid = credentials[1].equals(account.password);
            } else if ("vzw.devices.sso.domain".equals(domain) && account.ssoToken != null) {
                valid = credentials[1].equals(Base64.getEncoder().encodeToString(account.ssoToken.getBytes(StandardCharsets.UTF_8)));
            } else if ("r4g.sso.domain".equals(domain) && ssoCheck != null) {
                valid = ssoCheck.test(user, credentials[1]);
            }
        }
        if (!valid) {
            return new String[] {"401", null};
        }
        account.nabToken = newToken();
        account.dvToken = newToken();
        account.refreshToken = newToken();
        if (nabTokens != null) {
            nabTokens.accept(user, account.nabToken);
        }
        if (dvTokens != null && account.cloud) {
            dvTokens.accept("lc-" + user, account.dvToken);
        }
        return new String[] {"200", "<f1:account-tokens-response xmlns:f1=\"http://www.vendor.example/xmlns/f1\" userid=\"" + user
                + "\"><f1:nabtoken>" + account.nabToken + "</f1:nabtoken><f1:dvtoken>" + account.dvToken
                + "</f1:dvtoken><f1:refreshtoken>" + account.refreshToken + "</f1:refreshtoken><f1:locationuri>" + getUrl()
                + "/location/" + user + "</f1:locationuri>" + OK + "</f1:account-tokens-response>"};
    }

    private String[] summary(Account account) {
        StringBuilder xml = new StringBuilder("<f1:get-account-response xmlns:f1=\"http://www.vendor.example/xmlns/f1\">");
        if (account.featureCode != null) {
            xml.append("<f1:featurecode>").append(account.featureCode).append("</f1:featurecode>");
        }
        xml.append("<f1:features>")
                .append("<f1:feature default=\"true\"><f1:featurecode>NAB_FREE</f1:featurecode><f1:name>Free</f1:name><f1:quota>500</f1:quota><f1:charge>0.00</f1:charge><f1:chargefrequency>monthly</f1:chargefrequency></f1:feature>")
                .append("<f1:feature default=\"false\"><f1:featurecode>NAB_PLUS</f1:featurecode><f1:name>Plus</f1:name><f1:quota>25000</f1:quota><f1:charge>2.99</f1:charge><f1:chargefrequency>monthly</f1:chargefrequency></f1:feature>")
                .append("</f1:features><f1:nabuserid>").append(account.user).append("</f1:nabuserid>")
                .append(account.cloud ? "<f1:lcid>lc-" + account.user + "</f1:lcid>" : "").append("<f1:need-prov>").append(!account.created).append("</f1:need-prov>");
        if (account.email != null) {
            xml.append("<f1:email>").append(escape(account.email)).append("</f1:email>");
        }
        if (account.daysToReactivate != null) {
            xml.append("<f1:daystoreactivatedv>").append(account.daysToReactivate).append("</f1:daystoreactivatedv>");
        }
        return new String[] {"200", xml.append(OK)
                .append("</f1:get-account-response>").toString()};
    }

    private String[] endpoints(Account account) {
        StringBuilder xml = new StringBuilder("<f1:endpoints-get-response xmlns:f1=\"http://www.vendor.example/xmlns/f1\"><f1:f1account userid=\"")
                .append(account.user).append("\"><f1:endpoints>");
        for (Map.Entry<String, Map<String, String>> endpoint : account.endpoints.entrySet()) {
            xml.append("<f1:endpoint endpointtype=\"").append(endpoint.getValue().get("type")).append("\" endpointid=\"")
                    .append(escape(endpoint.getKey())).append("\">");
            if (endpoint.getValue().containsKey("@name")) {
                xml.append("<f1:name>").append(escape(endpoint.getValue().get("@name"))).append("</f1:name>");
            }
            xml.append("<f1:attributes>");
            for (Map.Entry<String, String> attribute : endpoint.getValue().entrySet()) {
                if (!attribute.getKey().equals("type") && !attribute.getKey().startsWith("@")) {
                    xml.append("<f1:attribute name=\"").append(escape(attribute.getKey())).append("\" value=\"")
                            .append(escape(attribute.getValue())).append("\"/>");
                }
            }
            xml.append("</f1:attributes></f1:endpoint>");
        }
        return new String[] {"200", xml.append("</f1:endpoints></f1:f1account>").append(OK).append("</f1:endpoints-get-response>").toString()};
    }

    /** The account whose NAB token the credentials carry, or null. */
    private Account authorized(String[] credentials, String user) {
        Account account = user == null ? null : accounts.get(user);
        if (account == null || credentials == null || account.nabToken == null
                || !credentials[0].equals(user) || !credentials[1].equals(account.nabToken)) {
            return null;
        }
        return account;
    }

    private static String[] credentials(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        if (decoded.startsWith("ICS_ID|")) {
            decoded = decoded.substring(7);
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String[] status() {
        return status(4000, "OK");
    }

    private static String[] status(int code, String msg) {
        return new String[] {"200", "<f1:status xmlns:f1=\"http://www.vendor.example/xmlns/f1\"><f1:code>" + code
                + "</f1:code><f1:msg>" + msg + "</f1:msg></f1:status>"};
    }

    /** The text of the first element of that name in the body, or null. */
    private static String value(String body, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(body);
        return matcher.find() ? unescape(matcher.group(1)) : null;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1;) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
