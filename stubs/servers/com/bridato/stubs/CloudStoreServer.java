// STAND-IN for the cloud file store (DV: repositories, folders, files, upload, download, thumbnails, albums, playlists) (README: Stand-ins).
package com.bridato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud file store, in the form that the app's DvClient documents. On 127.0.0.1 with
 * a free port; the app reaches it through the client setting "dv.url" (= {@link #getBase()}).
 * Files are kept on disk under a folder (one folder per user and repository); their metadata
 * (content token, favourite, upload time, song tags read from ID3v1) and the albums and playlists in
 * memory. Every request carries "Authorization: Bearer &lt;token&gt;" of a user that a test added
 * ({@link #addUser}); a token that is unknown or expired ({@link #expireToken}) gets 401.
 * <pre>
 * /users/{uid}/repositories            GET the repositories; PUT repositories/{repo} makes one
 * /users/{uid}/items?view=..           GET a list (repo, path, collection, artist, genre, search, sort, order, start, end)
 * /users/{uid}/files?repo=&amp;path=       PUT the body as the file (folders made on the way) -> the item
 * /users/{uid}/content/{token}         GET the bytes, DELETE the file
 * /users/{uid}/favorites/{token}       PUT / DELETE
 * /users/{uid}/albums/{name}, playlists/{name}  POST ?token= (or ?path= &amp;repo=) adds, DELETE removes the list
 * /users/{uid}/thumbnails/{token}/{w}x{h}  a PNG of the picture scaled to fit
 * /users/{uid}/usage                   {"used":bytes, "total":bytes}
 * /content/{token}, /thumbnails/{token}/{w}x{h}  the same for any signed-in user (links of shared items)
 * </pre>
 * Lists answer {"items":[...], "total":n}; start and end count from 1 and include both ends.
 * Further services (shares) join through {@link #addContext} and use {@link #userOf} and {@link #item}.
 */
public class CloudStoreServer implements AutoCloseable {

    /** A stored file or folder. */
    public static final class Item {
        public final String uid;
        public final String repo;
        /** The path in the repository, "/a/b.jpg". */
        public final String path;
        public final String token;
        public final long uploaded;
        public boolean favorite;
        String artist;
        String album;
        String genre;
        String title;

        Item(String uid, String repo, String path, String token, long uploaded) {
            this.uid = uid;
            this.repo = repo;
            this.path = path;
            this.token = token;
            this.uploaded = uploaded;
        }

        public String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        String parent() {
            int cut = path.lastIndexOf('/');
            return cut <= 0 ? "/" : path.substring(0, cut);
        }
    }

    private final File root;
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expired = new LinkedHashSet<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    /** user -> album or playlist name -> content tokens, in the order added. */
    private final Map<String, Map<String, List<String>>> albums = new HashMap<>();
    private final Map<String, Map<String, List<String>>> playlists = new HashMap<>();
    private final List<String> downloads = new ArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Each user's storage, in bytes, that usage answers as total; a test may set it. */
    public volatile long quota = 5L * 1024 * 1024 * 1024;

    public CloudStoreServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The store's URL, the app's "dv.url". */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a user who signs in with the token (a second call gives the user a new token). */
    public synchronized void addUser(String uid, String token) {
        tokens.put(token, uid);
        new File(root, uid).mkdirs();
    }

    /** From now on the token is refused with 401. */
    public synchronized void expireToken(String token) {
        expired.add(token);
    }

    /** "METHOD path" of each request so far. */
    public List<String> getRequests() {
        return requests;
    }

    /** The user whose valid token the request carries; null when there is none. */
    public synchronized String userOf(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring(7).trim();
        return expired.contains(token) ? null : tokens.get(token);
    }

    /** The stored item of a content token; null when there is none. */
    public synchronized Item item(String token) {
        return items.get(token);
    }

    /** The file of a stored item. */
    public File file(Item item) {
        return new File(new File(new File(root, item.uid), item.repo), item.path);
    }

    /** Serves another service under the path on the same port. */
    public void addContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Stores a file as an upload does; returns its content token. */
    public synchronized String put(String uid, String repo, String path, byte[] bytes) throws IOException {
        File file = new File(new File(new File(root, uid), repo), path).getCanonicalFile();
        if (!file.getPath().startsWith(new File(root, uid).getCanonicalPath() + File.separator)) {
            throw new IOException("path outside the store: " + path);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        for (Item old : items.values()) {
            if (old.uid.equals(uid) && old.repo.equals(repo) && old.path.equals(path)) {
                readTags(old, file);
                return old.token;
            }
        }
        String token = uid + "-" + counter.incrementAndGet();
        Item item = new Item(uid, repo, path, token, System.currentTimeMillis() + counter.get());
        readTags(item, file);
        items.put(token, item);
        return token;
    }

    /** The title, artist, album and genre of an ID3v1 tag at the end of a song. */
    private static void readTags(Item item, File file) throws IOException {
        if (!"SONG".equals(typeOf(item.name())) || file.length() < 128) {
            return;
        }
        byte[] tag = new byte[128];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(file.length() - 128);
            in.readFully(tag);
        }
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return;
        }
        item.title = text(tag, 3, 30);
        item.artist = text(tag, 33, 30);
        item.album = text(tag, 63, 30);
        item.genre = String.valueOf(tag[127] & 0xff);
    }

    private static String text(byte[] bytes, int offset, int length) {
        String s = new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
        int end = s.indexOf('\0');
        s = (end < 0 ? s : s.substring(0, end)).trim();
        return s.isEmpty() ? null : s;
    }

    static String typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return "PICTURE";
            case "mp4": case "3gp": case "mov": case "avi": case "mkv": case "webm":
                return "MOVIE";
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "flac": case "wma":
                return "SONG";
            default:
                return "DOCUMENT";
        }
    }

    static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    // ---- HTTP ----

    /** Thrown to answer a status. */
    static final class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        requests.add(method + " " + path);
        try {
            String uid = userOf(exchange);
            if (uid == null) {
                throw new Status(401, "token refused");
            }
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean shared = false;
            if (segments.size() >= 2 && "users".equals(segments.get(0))) {
                if (!uid.equals(segments.get(1))) {
                    throw new Status(403, "not this user's store");
                }
                segments = segments.subList(2, segments.size());
            } else {
                shared = true;
            }
            if (segments.isEmpty()) {
                throw new Status(404, "no such resource");
            }
            String resource = segments.get(0);
            if (shared && !"content".equals(resource) && !"thumbnails".equals(resource)) {
                throw new Status(404, "no such resource");
            }
            byte[] body = readAll(exchange.getRequestBody());
            Object answer = dispatch(uid, shared, method, resource, segments.subList(1, segments.size()), query, body);
            if (answer instanceof byte[]) {
                send(exchange, 200, (byte[]) answer, "application/octet-stream");
            } else if (answer instanceof File) {
                File file = (File) answer;
                exchange.getResponseHeaders().set("Content-Type", mimeOf(file.getName()));
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                send(exchange, 200, (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8),
                        "application/json");
            }
        } catch (Status e) {
            send(exchange, e.code, ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}")
                    .getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private synchronized Object dispatch(String uid, boolean shared, String method, String resource,
            List<String> rest, Map<String, String> query, byte[] body) throws Status, IOException, JSONException {
        switch (method + " " + resource) {
            case "GET repositories":
                return list(repositories(uid), query, null);
            case "PUT repositories":
                need(rest.size() == 1, "no repository name");
                new File(new File(root, uid), rest.get(0)).mkdirs();
                return repository(rest.get(0));
            case "GET items":
                return items(uid, query);
            case "PUT files": {
                String repo = query.getOrDefault("repo", "default");
                String path = query.get("path");
                need(path != null && path.startsWith("/") && path.length() > 1, "bad path");
                return json(items.get(put(uid, repo, path, body)));
            }
            case "GET content": {
                Item item = owned(uid, shared, rest);
                downloads.remove(item.token);
                downloads.add(0, item.token);
                return file(item);
            }
            case "DELETE content": {
                Item item = owned(uid, false, rest);
                Files.deleteIfExists(file(item).toPath());
                items.remove(item.token);
                downloads.remove(item.token);
                for (Map<String, List<String>> lists : List.of(albums(uid), playlists(uid))) {
                    for (List<String> members : lists.values()) {
                        members.remove(item.token);
                    }
                }
                return null;
            }
            case "PUT favorites":
            case "DELETE favorites":
                owned(uid, false, rest).favorite = "PUT".equals(method);
                return null;
            case "POST albums":
            case "POST playlists": {
                need(rest.size() == 1, "no name");
                Item item = query.containsKey("token") ? items.get(query.get("token"))
                        : byPath(uid, query.getOrDefault("repo", "default"), query.get("path"));
                if (item == null || !item.uid.equals(uid)) {
                    throw new Status(404, "no such item");
                }
                if ("playlists".equals(resource)) {
                    need("SONG".equals(typeOf(item.name())), "a playlist holds songs");
                }
                List<String> members = ("albums".equals(resource) ? albums(uid) : playlists(uid))
                        .computeIfAbsent(rest.get(0), k -> new ArrayList<>());
                if (!members.contains(item.token)) {
                    members.add(item.token);
                }
                return null;
            }
            case "DELETE albums":
            case "DELETE playlists":
                need(rest.size() == 1, "no name");
                if (("albums".equals(resource) ? albums(uid) : playlists(uid)).remove(rest.get(0)) == null) {
                    throw new Status(404, "no such list");
                }
                return null;
            case "GET thumbnails":
                need(rest.size() == 2, "no size");
                return thumbnail(owned(uid, shared, rest.subList(0, 1)), rest.get(1));
            case "GET usage": {
                long used = 0;
                for (Item item : items.values()) {
                    if (item.uid.equals(uid)) {
                        used += file(item).length();
                    }
                }
                return new JSONObject().put("used", used).put("total", quota);
            }
            default:
                throw new Status(404, "no such resource: " + method + " " + resource);
        }
    }

    private static void need(boolean condition, String message) throws Status {
        if (!condition) {
            throw new Status(400, message);
        }
    }

    /** The item of the content token; of this user unless shared items may be read. */
    private Item owned(String uid, boolean shared, List<String> rest) throws Status {
        Item item = rest.isEmpty() ? null : items.get(rest.get(0));
        if (item == null || (!shared && !item.uid.equals(uid))) {
            throw new Status(404, "no such content");
        }
        return item;
    }

    private Item byPath(String uid, String repo, String path) {
        for (Item item : items.values()) {
            if (item.uid.equals(uid) && item.repo.equals(repo) && item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    private Map<String, List<String>> albums(String uid) {
        return albums.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private Map<String, List<String>> playlists(String uid) {
        return playlists.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private byte[] thumbnail(Item item, String size) throws Status, IOException {
        String[] wh = size.split("x");
        need(wh.length == 2, "bad size");
        int width;
        int height;
        try {
            width = Integer.parseInt(wh[0]);
            height = Integer.parseInt(wh[1]);
        } catch (NumberFormatException e) {
            throw new Status(400, "bad size");
        }
        need(width > 0 && height > 0 && width <= 2048 && height <= 2048, "bad size");
        BufferedImage image = "PICTURE".equals(typeOf(item.name())) ? ImageIO.read(file(item)) : null;
        if (image == null) {
            throw new Status(404, "no thumbnail");
        }
        double scale = Math.min(1.0, Math.min(width / (double) image.getWidth(), height / (double) image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    // ---- lists ----

    private List<JSONObject> repositories(String uid) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        File[] repos = new File(root, uid).listFiles(File::isDirectory);
        if (repos != null) {
            for (File repo : repos) {
                list.add(repository(repo.getName()));
            }
        }
        return list;
    }

    private static JSONObject repository(String name) throws JSONException {
        return new JSONObject().put("type", "REPOSITORY").put("name", name).put("repo", name).put("path", "/");
    }

    private JSONObject json(Item item) throws JSONException {
        File file = file(item);
        String type = typeOf(item.name());
        JSONObject json = new JSONObject().put("type", type).put("name", item.name())
                .put("title", item.title == null ? item.name() : item.title).put("repo", item.repo)
                .put("path", item.parent()).put("contentToken", item.token).put("mimeType", mimeOf(item.name()))
                .put("size", file.length()).put("favorite", item.favorite).put("created", item.uploaded)
                .put("modified", file.lastModified());
        if ("SONG".equals(type)) {
            json.put("artist", item.artist).put("album", item.album).put("genre", item.genre);
        }
        return json;
    }

    private List<Item> mine(String uid, String repo, Predicate<Item> filter) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.uid.equals(uid) && (repo == null || repo.equals(item.repo)) && filter.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    private List<JSONObject> jsons(List<Item> list) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Item item : list) {
            out.add(json(item));
        }
        return out;
    }

    private static Predicate<Item> ofType(String... types) {
        return item -> {
            for (String type : types) {
                if (type.equals(typeOf(item.name()))) {
                    return true;
                }
            }
            return false;
        };
    }

    private JSONObject items(String uid, Map<String, String> q) throws Status, JSONException {
        String view = q.getOrDefault("view", "files");
        String repo = q.get("repo");
        String collection = q.get("collection");
        Predicate<Item> favorite = item -> item.favorite;
        List<JSONObject> list;
        switch (view) {
            case "repositories":
                list = repositories(uid);
                break;
            case "files":
                list = repo == null ? repositories(uid) : folder(uid, repo, q.getOrDefault("path", "/"));
                break;
            case "pictures": list = jsons(mine(uid, repo, ofType("PICTURE"))); break;
            case "movies": list = jsons(mine(uid, repo, ofType("MOVIE"))); break;
            case "songs": list = jsons(mine(uid, repo, ofType("SONG"))); break;
            case "documents": list = jsons(mine(uid, repo, ofType("DOCUMENT"))); break;
            case "gallery": list = jsons(mine(uid, repo, ofType("PICTURE", "MOVIE"))); break;
            case "pictureFavorites": list = jsons(mine(uid, repo, ofType("PICTURE").and(favorite))); break;
            case "videoFavorites": list = jsons(mine(uid, repo, ofType("MOVIE").and(favorite))); break;
            case "songFavorites": list = jsons(mine(uid, repo, ofType("SONG").and(favorite))); break;
            case "documentFavorites": list = jsons(mine(uid, repo, ofType("DOCUMENT").and(favorite))); break;
            case "galleryFavorites": list = jsons(mine(uid, repo, ofType("PICTURE", "MOVIE").and(favorite))); break;
            case "lastUploads": {
                List<Item> all = mine(uid, repo, item -> true);
                all.sort(Comparator.comparingLong((Item item) -> item.uploaded).reversed());
                list = jsons(all);
                break;
            }
            case "lastDownloads": {
                List<Item> all = new ArrayList<>();
                for (String token : downloads) {
                    Item item = items.get(token);
                    if (item != null && item.uid.equals(uid)) {
                        all.add(item);
                    }
                }
                list = jsons(all);
                break;
            }
            case "pictureAlbums": list = groups(albums(uid), "PICTURE_ALBUMS", ofType("PICTURE")); break;
            case "collections": list = groups(albums(uid), "COLLECTIONS", ofType("MOVIE")); break;
            case "galleryAlbums": list = groups(albums(uid), "GALLERY_ALBUMS", ofType("PICTURE", "MOVIE")); break;
            case "playlists": list = groups(playlists(uid), "PLAYLISTS", ofType("SONG")); break;
            case "picturesOfAlbum": list = members(albums(uid), collection, ofType("PICTURE")); break;
            case "moviesOfCollection": list = members(albums(uid), collection, ofType("MOVIE")); break;
            case "galleryOfAlbum": list = members(albums(uid), collection, ofType("PICTURE", "MOVIE")); break;
            case "songsOfPlaylist": list = members(playlists(uid), collection, ofType("SONG")); break;
            case "artists": list = tagGroups(uid, repo, "ARTISTS", item -> item.artist, item -> true); break;
            case "albums": list = tagGroups(uid, repo, "ALBUMS", item -> item.album, item -> true); break;
            case "genres": list = tagGroups(uid, repo, "GENRES", item -> item.genre, item -> true); break;
            case "albumsOfArtist":
                list = tagGroups(uid, repo, "ALBUMS", item -> item.album, item -> eq(item.artist, q.get("artist")));
                break;
            case "songsOfArtist":
                list = jsons(mine(uid, repo, ofType("SONG").and(item -> eq(item.artist, q.get("artist")))));
                break;
            case "songsOfAlbum":
                list = jsons(mine(uid, repo, ofType("SONG").and(item -> eq(item.album, collection))));
                break;
            case "songsOfGenre":
                list = jsons(mine(uid, repo, ofType("SONG").and(item -> eq(item.genre, q.get("genre")))));
                break;
            case "monthTimelineImages": list = months(uid, repo, ofType("PICTURE")); break;
            case "monthTimelineVideos": list = months(uid, repo, ofType("MOVIE")); break;
            case "monthTimelineGallery": list = months(uid, repo, ofType("PICTURE", "MOVIE")); break;
            default:
                throw new Status(400, "unknown view " + view);
        }
        return list(list, q, "lastUploads".equals(view) || "lastDownloads".equals(view) ? null : "name");
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private List<JSONObject> folder(String uid, String repo, String path) throws Status, JSONException {
        File dir = new File(new File(new File(root, uid), repo), path);
        if (!dir.isDirectory()) {
            throw new Status(404, "no such folder");
        }
        String parent = path.endsWith("/") ? path : path + "/";
        List<JSONObject> list = new ArrayList<>();
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                list.add(new JSONObject().put("type", "FOLDER").put("name", child.getName()).put("repo", repo)
                        .put("path", path).put("modified", child.lastModified()).put("created", child.lastModified()));
            } else {
                Item item = byPath(uid, repo, parent + child.getName());
                if (item != null) {
                    list.add(json(item));
                }
            }
        }
        return list;
    }

    private List<JSONObject> groups(Map<String, List<String>> lists, String type, Predicate<Item> filter)
            throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> list : lists.entrySet()) {
            List<Item> members = resolve(list.getValue(), filter);
            if (!members.isEmpty() || ("PLAYLISTS".equals(type) || "GALLERY_ALBUMS".equals(type))) {
                out.add(group(type, list.getKey(), members));
            }
        }
        return out;
    }

    private static JSONObject group(String type, String name, List<Item> members) throws JSONException {
        return new JSONObject().put("type", type).put("name", name).put("uid", name).put("collection", name)
                .put("count", members.size())
                .put("contentToken", members.isEmpty() ? JSONObject.NULL : members.get(0).token);
    }

    private List<Item> resolve(List<String> tokens, Predicate<Item> filter) {
        List<Item> out = new ArrayList<>();
        for (String token : tokens) {
            Item item = items.get(token);
            if (item != null && filter.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private List<JSONObject> members(Map<String, List<String>> lists, String name, Predicate<Item> filter)
            throws Status, JSONException {
        List<String> tokens = name == null ? null : lists.get(name);
        if (tokens == null) {
            throw new Status(404, "no such list");
        }
        return jsons(resolve(tokens, filter));
    }

    private List<JSONObject> tagGroups(String uid, String repo, String type,
            java.util.function.Function<Item, String> key, Predicate<Item> filter) throws JSONException {
        Map<String, List<Item>> groups = new LinkedHashMap<>();
        for (Item item : mine(uid, repo, ofType("SONG").and(filter))) {
            String value = key.apply(item);
            if (value != null) {
                groups.computeIfAbsent(value, k -> new ArrayList<>()).add(item);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<Item>> group : groups.entrySet()) {
            out.add(group(type, group.getKey(), group.getValue()));
        }
        return out;
    }

    private List<JSONObject> months(String uid, String repo, Predicate<Item> filter) throws JSONException {
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        month.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, List<Item>> groups = new LinkedHashMap<>();
        for (Item item : mine(uid, repo, filter)) {
            groups.computeIfAbsent(month.format(new Date(file(item).lastModified())), k -> new ArrayList<>()).add(item);
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<Item>> group : groups.entrySet()) {
            out.add(group("TIMELINE", group.getKey(), group.getValue()));
        }
        return out;
    }

    /** Filters by "search", sorts by "sort"/"order" (comma lists) and cuts out start..end. */
    private static JSONObject list(List<JSONObject> list, Map<String, String> q, String defaultSort)
            throws JSONException {
        String search = q.get("search");
        if (search != null) {
            String needle = search.toLowerCase(Locale.ROOT);
            list.removeIf(json -> !json.optString("name").toLowerCase(Locale.ROOT).contains(needle)
                    && !json.optString("title").toLowerCase(Locale.ROOT).contains(needle));
        }
        String sort = q.getOrDefault("sort", defaultSort);
        if (sort != null) {
            String[] fields = sort.split(",");
            String[] orders = q.getOrDefault("order", "asc").split(",");
            Comparator<JSONObject> comparator = null;
            for (int i = 0; i < fields.length; i++) {
                Comparator<JSONObject> c = comparator(fields[i].trim());
                if ("desc".equalsIgnoreCase(orders[Math.min(i, orders.length - 1)].trim())) {
                    c = c.reversed();
                }
                comparator = comparator == null ? c : comparator.thenComparing(c);
            }
            list.sort(comparator);
        }
        int total = list.size();
        int start = Math.max(1, parse(q.get("start"), 1));
        int end = Math.min(total, parse(q.get("end"), total));
        JSONArray array = new JSONArray();
        for (int i = start; i <= end; i++) {
            array.put(list.get(i - 1));
        }
        return new JSONObject().put("items", array).put("total", total);
    }

    private static Comparator<JSONObject> comparator(String field) {
        switch (field) {
            case "versionModified": case "modified": case "date":
                return Comparator.comparingLong(json -> json.optLong("modified"));
            case "versionCreated": case "created":
                return Comparator.comparingLong(json -> json.optLong("created"));
            case "size":
                return Comparator.comparingLong(json -> json.optLong("size"));
            case "extension":
                return Comparator.comparing(json -> {
                    String name = json.optString("name");
                    return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                });
            case "title": case "artist": case "album": case "genre":
                return Comparator.comparing(json -> json.optString(field, "").toLowerCase(Locale.ROOT));
            default:
                return Comparator.comparing(json -> json.optString("name").toLowerCase(Locale.ROOT));
        }
    }

    private static int parse(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
