package com.minonia.p2p;

import com.minonia.p2p.callbacks.IGeneratePinCallback;
import com.minonia.p2p.callbacks.IGetAggregatedContactsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

/**
 * The target device's side of the link: it talks HTTP to the source's Server at the address
 * given with setServer. Each call blocks until the reply is in and tells the callback before it
 * returns; a stream handed to a callback is valid only during that call. A 401 reply reaches the
 * callback as unauthorized, any other failure as an error with its P2PException.
 */
public class Client {
    private static final int CONNECT_TIMEOUT = 10000;
    private final IConfiguration configuration;
    private final ILogging logging;
    private volatile String host;
    private volatile int port;
    private volatile String token;
    private volatile String encryptionKey;

    public Client(IConfiguration configuration, ILogging logging) {
        this.configuration = configuration;
        this.logging = logging;
    }

    /** The address and port of the source's server, from its QR code, pairing or typed in. */
    public final void setServer(String host, int port) {
        this.host = host;
        this.port = port;
        String key = encryptionKey;
        this.token = key == null ? null : Wire.md5Hex(key);
    }

    /** The key shared with the source; until a PIN check issues a token, its digest authorises. */
    public final void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
        this.token = encryptionKey == null ? null : Wire.md5Hex(encryptionKey);
    }

    public final void connect(IMessageCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.CONNECT, "", null, CONNECT_TIMEOUT);
            reply.expect(HttpURLConnection.HTTP_OK);
            logging.info("connected to " + reply.text());
            callback.onSuccess();
        } catch (P2PAuthException e) {
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        } finally {
            close(reply);
        }
    }

    /** Asks the source to show a PIN; content tells the source who asks. */
    public final void generatePin(int timeout, String content, IGeneratePinCallback callback) {
        Reply reply = null;
        try {
            reply = request("POST", Wire.PIN_GENERATE, "", content == null ? "" : content, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.onSuccess();
        } catch (P2PAuthException e) {
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        } finally {
            close(reply);
        }
    }

    /** Sends the PIN the user typed (its MD5 when usePinMd5 is set); on success later calls are authorised. */
    public final void verifyPin(int timeout, String pin, IMessageCallback callback) {
        Reply reply = null;
        try {
            reply = request("POST", Wire.PIN_VERIFY, "", configuration.usePinMd5() ? Wire.md5Hex(pin) : pin, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            token = reply.connection.getHeaderField(Wire.TOKEN_HEADER);
            callback.onSuccess();
        } catch (P2PAuthException e) {
            logging.warn("PIN refused");
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        } finally {
            close(reply);
        }
    }

    /**
     * Fetches what the source offers. While it is still scanning, the call either tells
     * onNotReady or, with waitUntilReady, asks again every retryDelay milliseconds.
     */
    public final void getItemCollection(int timeout, int retryDelay, boolean waitUntilReady, IItemCollectionCallback callback) {
        Reply reply = null;
        try {
            while (true) {
                reply = request("GET", Wire.ITEMS, "", null, timeout);
                if (reply.code != HttpURLConnection.HTTP_UNAVAILABLE) {
                    break;
                }
                close(reply);
                reply = null;
                if (!waitUntilReady) {
                    callback.onNotReady();
                    return;
                }
                Thread.sleep(retryDelay);
            }
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.onSuccess(ItemCollection.fromJson(new JSONObject(reply.text())));
        } catch (P2PAuthException e) {
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(new P2PException("unreadable item collection", e));
        } catch (InterruptedException e) {
            callback.onError(new P2PException(e));
        } finally {
            close(reply);
        }
    }

    public final void getItem(Item item, int timeout, IGetItemCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.ITEM, "&item=" + encode(item.getId()), null, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.success(reply.stream());
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } finally {
            close(reply);
        }
    }

    /** The source's contacts as vCard text. */
    public final void getContactsCards(int timeout, IGetContactsCardsCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.CONTACTS_CARDS, "", null, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.success(reply.stream());
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } finally {
            close(reply);
        }
    }

    public final void getAggregatedContacts(int timeout, IGetAggregatedContactsCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.CONTACTS_AGGREGATED, "", null, timeout);
            if (reply.code == HttpURLConnection.HTTP_NO_CONTENT) {
                callback.noContent();
                return;
            }
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.success(reply.stream());
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } finally {
            close(reply);
        }
    }

    /** The source's messages of one type (sms, mms, call) as its JSON file. */
    public final void getMessages(int timeout, String type, IGetMessagesCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.MESSAGES, "&type=" + encode(type), null, timeout);
            if (reply.code == 416) {
                callback.rangeNotAccessible();
                return;
            }
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.success(reply.stream());
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } finally {
            close(reply);
        }
    }

    /** The zip of the source's MMS attachments. */
    public final void getMessageAttachments(int timeout, IGetMessageAttachmentsCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.ATTACHMENTS, "", null, timeout);
            if (reply.code == HttpURLConnection.HTTP_NO_CONTENT) {
                callback.noContent();
                return;
            }
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.success(reply.stream());
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } finally {
            close(reply);
        }
    }

    public final void postStatus(Status status, int timeout, IRequestCallback callback) {
        try {
            sendStatus(status, timeout);
            callback.success();
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        }
    }

    public final void sendStatus(Status status, int timeout, IMessageCallback callback) {
        try {
            sendStatus(status, timeout);
            callback.onSuccess();
        } catch (P2PAuthException e) {
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        }
    }

    /** Fetches size bytes from the source into path, which keeps the session alive. */
    public final void sendPing(int timeout, int size, String path, IRequestCallback callback) {
        download(timeout, size, path, callback);
    }

    /** Fetches size bytes from the source into path, to measure the link. */
    public final void download(int timeout, int size, String path, IRequestCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.PING, "&size=" + size, null, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            long written = copy(reply.stream(), new FileOutputStream(path));
            if (written != size) {
                throw new P2PException("ping gave " + written + " of " + size + " bytes");
            }
            callback.success();
        } catch (P2PAuthException e) {
            callback.unAuthorized();
        } catch (P2PException e) {
            callback.error(e);
        } catch (IOException e) {
            callback.error(new P2PException(e));
        } finally {
            close(reply);
        }
    }

    public final void getDataCollection(int timeout, IGetDataCollectorCallback callback) {
        Reply reply = null;
        try {
            reply = request("GET", Wire.DATA_COLLECTION, "", null, timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
            callback.onSuccess(DataCollection.fromJson(reply.text()));
        } catch (P2PAuthException e) {
            callback.onUnauthorized();
        } catch (P2PException e) {
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(new P2PException("unreadable data collection", e));
        } finally {
            close(reply);
        }
    }

    private void sendStatus(Status status, int timeout) throws P2PException {
        Reply reply = null;
        try {
            reply = request("POST", Wire.STATUS, "", status.toJson().toString(), timeout);
            reply.expect(HttpURLConnection.HTTP_OK);
        } catch (JSONException e) {
            throw new P2PException(e);
        } finally {
            close(reply);
        }
    }

    /** Sends one request with this device's identity in the query; a 401 reply throws P2PAuthException. */
    private Reply request(String method, String path, String query, String body, int timeout) throws P2PException {
        if (host == null) {
            throw new P2PException("no server set");
        }
        HttpURLConnection connection = null;
        try {
            IInstanceIdentity identity = configuration.getIdentity();
            String identityQuery = identity == null ? "" : "os=" + encode(identity.getOs().name())
                    + "&name=" + encode(identity.getName()) + "&id=" + encode(identity.getId());
            connection = (HttpURLConnection) new URL("http", host, port, path + "?" + identityQuery + query).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty(Wire.TOKEN_HEADER, token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(Wire.UTF8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                OutputStream output = connection.getOutputStream();
                output.write(bytes);
                output.close();
            }
            Reply reply = new Reply(connection, connection.getResponseCode());
            if (reply.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                connection.disconnect();
                throw new P2PAuthException();
            }
            return reply;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new P2PException(method + " " + path + " failed", e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[16384];
            long total = 0;
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                total += read;
            }
            return total;
        } finally {
            output.close();
        }
    }

    private static void close(Reply reply) {
        if (reply != null) {
            reply.connection.disconnect();
        }
    }

    /** A reply whose status line is in; its body is read on demand. */
    private final class Reply {
        final HttpURLConnection connection;
        final int code;

        Reply(HttpURLConnection connection, int code) {
            this.connection = connection;
            this.code = code;
        }

        void expect(int wanted) throws P2PException {
            if (code != wanted) {
                throw new P2PException("server replied " + code);
            }
        }

        /** The body, decrypted when the server encrypted it. */
        InputStream stream() throws P2PException {
            try {
                InputStream input = connection.getInputStream();
                if (connection.getHeaderField(Wire.ENCRYPTED_HEADER) == null) {
                    return input;
                }
                String key = encryptionKey;
                if (key == null) {
                    input.close();
                    throw new P2PException("the reply is encrypted and no key is set");
                }
                return Wire.decrypt(key, input);
            } catch (IOException e) {
                throw new P2PException(e);
            } catch (GeneralSecurityException e) {
                throw new P2PException(e);
            }
        }

        String text() throws P2PException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                copy(stream(), output);
            } catch (IOException e) {
                throw new P2PException(e);
            }
            return new String(output.toByteArray(), Wire.UTF8);
        }
    }
}
