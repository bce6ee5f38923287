package com.minonia.p2p;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.server.HttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The HTTP server of the source device. It offers what its IServerCallback supplies: the item
 * collection and each item's bytes, the contacts, messages, call logs and MMS attachments, and
 * the data collection; it takes the target's status posts. With authentication on, the target
 * first asks for a PIN (the source shows it), then proves it knows it and gets a session token
 * that every later request carries; a target paired by QR code, which hands it the encryption key,
 * carries the key's digest instead. A request without either gets 401.
 */
public class Server extends HttpEngine {
    private static final String MIME_JSON = "application/json";
    private static final String MIME_BINARY = "application/octet-stream";
    private static final int MAX_PIN_ATTEMPTS = 3;
    private final IConfiguration configuration;
    private final ILogging logging;
    private IServerCallback callback;
    private volatile String encryptionKey;
    private volatile String pin;
    private volatile String token;
    private int failedPinAttempts;
    private volatile long lastRequestTime;

    public Server(IConfiguration configuration, ILogging logging) {
        this.configuration = configuration;
        this.logging = logging;
    }

    /** Starts listening on port (0 for any free one); getPort tells which. */
    public final void start(int port, IServerCallback callback) throws P2PException {
        this.callback = callback;
        try {
            startEngine(port);
        } catch (IOException e) {
            throw new P2PException("cannot start the server", e);
        }
        logging.info("p2p server listening on port " + getPort());
    }

    @Override
    public final synchronized void stop() {
        super.stop();
        if (callback != null) {
            callback.onSessionEnd();
        }
    }

    public final void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
        this.token = encryptionKey == null ? null : Wire.md5Hex(encryptionKey);
    }

    /** When the last request came in, in System.currentTimeMillis terms. */
    public final long getLastRequestTime() {
        return lastRequestTime;
    }

    @Override
    protected final Response serve(NanoHTTPD.IHTTPSession session) {
        lastRequestTime = System.currentTimeMillis();
        String uri = session.getUri();
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            params.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
        }
        try {
            // A body left unread would be taken for the next request on the connection.
            String body = NanoHTTPD.Method.POST.equals(session.getMethod()) ? body(session) : "";
            if (Wire.CONNECT.equals(uri)) {
                return connect();
            }
            if (Wire.PIN_GENERATE.equals(uri)) {
                pin = callback.getPin(4);
                return empty(Response.Status.OK);
            }
            if (Wire.PIN_VERIFY.equals(uri)) {
                return verifyPin(body);
            }
            if (configuration.useAuthentication()
                    && (token == null || !token.equals(session.getHeaders().get(Wire.TOKEN_HEADER.toLowerCase())))) {
                return empty(Response.Status.UNAUTHORIZED);
            }
            if (Wire.ITEMS.equals(uri)) {
                ItemCollection collection = callback.isContentReady() ? callback.getItemCollection(params) : null;
                return collection == null ? empty(Response.Status.SERVICE_UNAVAILABLE)
                        : stream(json(collection.toJson()), true);
            }
            if (Wire.ITEM.equals(uri)) {
                Item item = callback.getItem(params.get("item"));
                return item == null ? empty(Response.Status.NOT_FOUND)
                        : stream(new FileInputStream(item.getPath()), configuration.encryptMedia());
            }
            if (Wire.CONTACTS_CARDS.equals(uri)) {
                return streamOr(callback.getContactsStream(params), Response.Status.NO_CONTENT);
            }
            if (Wire.CONTACTS_AGGREGATED.equals(uri)) {
                return streamOr(callback.getAggregatedContactsStream(), Response.Status.NO_CONTENT);
            }
            if (Wire.ATTACHMENTS.equals(uri)) {
                return streamOr(callback.getAttachmentsStream(), Response.Status.NO_CONTENT);
            }
            if (Wire.MESSAGES.equals(uri)) {
                return streamOr(callback.getMessagesStream(params.get("type")), Response.Status.RANGE_NOT_SATISFIABLE);
            }
            if (Wire.STATUS.equals(uri)) {
                callback.onStatus(Status.fromJson(new JSONObject(body)));
                return empty(Response.Status.OK);
            }
            if (Wire.PING.equals(uri)) {
                int size = Integer.parseInt(params.get("size"));
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, MIME_BINARY, zeros(size), size);
            }
            if (Wire.DATA_COLLECTION.equals(uri)) {
                DataCollection collection = callback.getDataCollection();
                return collection == null ? empty(Response.Status.NO_CONTENT) : stream(json(collection.toJson()), true);
            }
            return empty(Response.Status.NOT_FOUND);
        } catch (JSONException e) {
            logging.error("bad request " + uri, e);
            return empty(Response.Status.BAD_REQUEST);
        } catch (P2PException e) {
            logging.error("bad request " + uri, e);
            return empty(Response.Status.BAD_REQUEST);
        } catch (NumberFormatException e) {
            logging.error("bad request " + uri, e);
            return empty(Response.Status.BAD_REQUEST);
        } catch (Exception e) {
            logging.error("cannot answer " + uri, e);
            return empty(Response.Status.INTERNAL_ERROR);
        }
    }

    private Response connect() throws JSONException {
        IInstanceIdentity identity = configuration.getIdentity();
        JSONObject json = new JSONObject().put("version", configuration.getVersion());
        if (identity != null) {
            json.put("os", identity.getOs().name()).put("name", identity.getName()).put("id", identity.getId());
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, MIME_JSON, json.toString());
    }

    /**
     * The target sends the PIN, or its MD5 in hex when usePinMd5 is set. A PIN is taken once;
     * after MAX_PIN_ATTEMPTS wrong ones no PIN is taken any more.
     */
    private synchronized Response verifyPin(String sent) {
        String expected = failedPinAttempts < MAX_PIN_ATTEMPTS ? pin : null;
        if (expected != null && configuration.usePinMd5()) {
            expected = Wire.md5Hex(expected);
        }
        if (expected == null || !expected.equalsIgnoreCase(sent.trim())) {
            if (expected != null) {
                failedPinAttempts++;
            }
            logging.warn("PIN refused");
            return empty(Response.Status.UNAUTHORIZED);
        }
        pin = null;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        token = Wire.hex(random);
        Response response = empty(Response.Status.OK);
        response.addHeader(Wire.TOKEN_HEADER, token);
        return response;
    }

    private static String body(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        String body = files.get("postData");
        return body == null ? "" : body;
    }

    private static InputStream zeros(final long count) {
        return new InputStream() {
            private long left = count;

            @Override
            public int read() {
                if (left <= 0) {
                    return -1;
                }
                left--;
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                if (left <= 0) {
                    return -1;
                }
                int n = (int) Math.min(len, left);
                Arrays.fill(b, off, off + n, (byte) 0);
                left -= n;
                return n;
            }
        };
    }

    private static InputStream json(JSONObject json) {
        return new ByteArrayInputStream(json.toString().getBytes(Wire.UTF8));
    }

    private Response streamOr(InputStream stream, Response.Status missing) throws GeneralSecurityException {
        return stream == null ? empty(missing) : stream(stream, true);
    }

    /** Sends the bytes, encrypted when a key is set and encrypt allows it. */
    private Response stream(InputStream stream, boolean encrypt) throws GeneralSecurityException {
        String key = encryptionKey;
        boolean encrypted = encrypt && key != null;
        Response response = NanoHTTPD.newChunkedResponse(Response.Status.OK, MIME_BINARY,
                encrypted ? Wire.encrypt(key, stream) : stream);
        if (encrypted) {
            response.addHeader(Wire.ENCRYPTED_HEADER, "1");
        }
        return response;
    }

    private static Response empty(Response.Status status) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "");
    }
}
