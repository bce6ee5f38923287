package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.F1Exception;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.am.NetworkConnection;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.configurator.ConfigurationException;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.database.ContentType;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.SyncConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;
import org.kxml2.io.KXmlSerializer;

/**
 * The SyncML DS client: one session with the server for the dataclasses of the settings, in
 * WBXML over the configuration's transport.
 * <ol>
 * <li>The client sends its credentials, the device information (when asked for or on a slow
 * sync) and an alert per database with its anchors; a database never synced (anchor "0") or set
 * to mode 201 asks for a slow sync.</li>
 * <li>The server accepts the credentials and answers each alert; a 508 status or an alert 201
 * turns the database to a slow sync.</li>
 * <li>The client sends its changes: all records on a slow sync (its snapshot reset first), else
 * the modified ones, as Add, Replace and Delete, split over several messages when they exceed
 * the device's message size.</li>
 * <li>The server answers with statuses and its own changes, which the client writes to the
 * database.</li>
 * <li>The client confirms them and maps the server's ids of the items it added to its own.</li>
 * <li>The server confirms the map; the client marks the records the server took and moves the
 * anchor on.</li>
 * </ol>
 * A listener that is also an InterruptRequestor can cancel the session; each exchange is retried
 * after network failures as the settings say.
 */
public class ClientCoreImpl implements ClientCore {
    private static final String DEVINF_TYPE = "application/vnd.syncml-devinf+xml";

    private final Configuration configuration;
    private final SyncSettings settings;
    private final String account;
    private ProgressListener listener;
    private InterruptRequestor interruptRequestor;

    private Exchange exchange;
    private String url;
    private String syncBoxUrl;
    private String sessionId;
    private String lastMsgId;
    private int msgId;
    private int cmdId;
    private boolean authenticated;
    private final Vector<SyncDatabase> databases = new Vector<SyncDatabase>();
    /** Statuses that go with the next message. */
    private final Vector<SyncMLElement> pending = new Vector<SyncMLElement>();
    /** What each command sent in this session was about, by its id: a database, or an item. */
    private final Hashtable<String, Object[]> sent = new Hashtable<String, Object[]>();

    public ClientCoreImpl(Configuration configuration, SyncSettings settings, String account) {
        this.configuration = configuration;
        this.settings = settings;
        this.account = account;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
        interruptRequestor = listener instanceof InterruptRequestor ? (InterruptRequestor) listener : null;
    }

    @Override
    public SyncResult sync(String syncAccount) {
        String acct = syncAccount == null ? account : syncAccount;
        try {
            open(acct);
            session(acct);
            for (SyncDatabase db : databases) {
                for (String luid : db.acked) {
                    if (!db.written.contains(luid)) {
                        db.traverser.saveStatus(luid);
                    }
                }
                db.traverser.commit();
                db.getDataStore().commitClientRecords();
                db.getDataStore().setAnchor(db.getNextAnchor());
            }
            progress(100, "completed", false);
            return new SyncResult(SyncResult.OK, null, syncBoxUrl);
        } catch (Exception e) {
            return failure(e);
        } finally {
            for (SyncDatabase db : databases) {
                try {
                    if (db.traverser != null) {
                        db.traverser.release();
                    }
                    db.getDataStore().close();
                } catch (DatabaseException e) {
                    // the session's outcome stands
                }
            }
            databases.clear();
        }
    }

    private SyncResult failure(Exception e) {
        if (e instanceof OperationCancelledException) {
            return new SyncResult(SyncResult.CANCELLED, (F1Exception) e, syncBoxUrl);
        }
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            return new SyncResult(codeOf(http.getStatusCode(), http.getHeader("Retry-After") != null), http, syncBoxUrl);
        }
        if (e instanceof ConfigurationException) {
            return new SyncResult(SyncResult.CONFIGURATION_ERROR, (F1Exception) e, syncBoxUrl);
        }
        if (e instanceof DatabaseException) {
            return new SyncResult(SyncResult.DATABASE_ERROR, (F1Exception) e, syncBoxUrl);
        }
        if (e instanceof TransportException) {
            return new SyncResult(SyncResult.COMMUNICATION_ERROR, (F1Exception) e, syncBoxUrl);
        }
        if (e instanceof F1Exception) {
            F1Exception status = (F1Exception) e;
            return new SyncResult(codeOf(status.getExceptionDetail(), false), status, syncBoxUrl);
        }
        return new SyncResult(SyncResult.COMMUNICATION_ERROR, new F1Exception(String.valueOf(e), e), syncBoxUrl);
    }

    /** The result code of a status of the server, HTTP's or SyncML's. */
    private static int codeOf(int status, boolean retryAfter) {
        switch (status) {
            case 101:
                return SyncResult.SERVER_BUSY;
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return SyncResult.MOVED;
            case 401:
                return SyncResult.UNAUTHORIZED;
            case 403:
                return SyncResult.FORBIDDEN;
            case 404:
                return SyncResult.NOT_FOUND;
            case 407:
                return SyncResult.CREDENTIALS_MISSING;
            case 426:
                return SyncResult.CONNECTION_FAILED;
            case 430:
                return SyncResult.USER_INVALID;
            case 433:
                return SyncResult.TOKEN_EXPIRED;
            case 434:
                return SyncResult.TOKEN_INVALID;
            case 503:
                return retryAfter ? SyncResult.SERVICE_UNAVAILABLE : SyncResult.SERVER_BUSY;
            case 505:
            case 513:
                return SyncResult.UPDATE_REQUIRED;
            default:
                return status >= 500 && status < 600 ? SyncResult.SERVER_ERROR : SyncResult.COMMUNICATION_ERROR;
        }
    }

    private void open(String acct) throws Exception {
        if (settings.getServerUrl() == null || settings.getDataclasses().isEmpty() || settings.getVerDTD() == null) {
            throw new ConfigurationException("no server, dataclass or protocol set");
        }
        for (SyncSettings$SyncDataclass dataclass : settings.getDataclasses()) {
            Database store = configuration.getDatabaseFactory().getDatabase(dataclass.getSource(), acct);
            if (store == null) {
                throw new ConfigurationException("no database for " + dataclass.getSource());
            }
            SyncDatabase db = new SyncDatabase(dataclass, store, store.getAnchor(), store.getNextAnchor());
            databases.addElement(db);
            store.setInterruptRequster(interruptRequestor);
            db.setFullSync(dataclass.getMode() == 201 || "0".equals(db.getLastAnchor()));
        }
        exchange = new Exchange(configuration.getTransport());
        url = settings.getServerUrl();
        syncBoxUrl = null;
        msgId = 0;
        authenticated = false;
        pending.clear();
        sent.clear();
        sessionId = Long.toString(System.currentTimeMillis() % 1000000L);
    }

    private void session(String acct) throws Exception {
        progress(0, "connecting", true);
        SyncMLElement body = newBody();
        boolean slow = false;
        for (SyncDatabase db : databases) {
            slow |= db.isFullSync();
        }
        if (settings.isSendDevInfo() || slow) {
            SyncMLElement put = command(body, "Put", null);
            put.add("Meta").add("Type", DEVINF_TYPE);
            put.add("Item").add("Source").add("LocURI", "./devinf12");
            put.get("Item").addData(devInf());
        }
        for (SyncDatabase db : databases) {
            SyncMLElement alert = command(body, "Alert", new Object[] { db });
            alert.add("Data", db.isFullSync() ? "201" : "200");
            SyncMLElement item = alert.add("Item");
            item.add("Target").add("LocURI", db.getDataclass().getDatabase());
            item.add("Source").add("LocURI", db.getDataclass().getSource());
            item.add("Meta").add("Anchor").add("Last", db.getLastAnchor()).add("Next", db.getNextAnchor());
        }
        finishPackage(body);

        body = newBody();
        int size = 0;
        int max = Math.max(1024, configuration.getDeviceInformation().getMaxMsgSize());
        for (SyncDatabase db : databases) {
            Database store = db.getDataStore();
            if (db.isFullSync()) {
                store.reset();
            }
            db.traverser = new FlatDatabaseTraverser(db, acct);
            int total = Math.max(1, store.getRecordsCount());
            int count = 0;
            SyncMLElement sync = openSync(body, db);
            while (db.traverser.hasMore()) {
                checkCancelled();
                DatabaseItem item = db.traverser.next();
                int modification = item.modification();
                byte[] data = modification == 4 ? null : item.getBinaryValue();
                int length = 200 + (data == null ? 0 : data.length);
                if (size > 0 && size + length > max) {
                    send(body, false);
                    body = newBody();
                    size = 0;
                    sync = openSync(body, db);
                }
                String name = modification == 1 ? "Add" : modification == 4 ? "Delete" : "Replace";
                SyncMLElement cmd = command(sync, name, new Object[] { db, item.getId() });
                cmd.add("Meta").add("Type", item.getContentType());
                SyncMLElement element = cmd.add("Item");
                element.add("Source").add("LocURI", item.getId());
                if (data != null) {
                    element.addData(data);
                }
                size += length;
                progress(Math.min(50, 50 * ++count / total), "sending", false);
            }
        }
        finishPackage(body);

        body = newBody();
        for (SyncDatabase db : databases) {
            if (!db.mapItems.isEmpty()) {
                SyncMLElement map = command(body, "Map", null);
                map.add("Target").add("LocURI", db.getDataclass().getDatabase());
                map.add("Source").add("LocURI", db.getDataclass().getSource());
                map.children().addAll(db.mapItems);
            }
        }
        finishPackage(body);
    }

    private SyncMLElement openSync(SyncMLElement body, SyncDatabase db) {
        SyncMLElement sync = command(body, "Sync", null);
        sync.add("Target").add("LocURI", db.getDataclass().getDatabase());
        sync.add("Source").add("LocURI", db.getDataclass().getSource());
        return sync;
    }

    /** Adds a command with a new id, remembering what it is about. */
    private SyncMLElement command(SyncMLElement parent, String name, Object[] about) {
        String id = String.valueOf(++cmdId);
        if (about != null) {
            sent.put(id, about);
        }
        return parent.add(name).add("CmdID", id);
    }

    /** A message body that starts with the statuses still to be sent. */
    private SyncMLElement newBody() {
        SyncMLElement body = new SyncMLElement("SyncBody");
        body.children().addAll(pending);
        pending.clear();
        return body;
    }

    private void status(String cmdRef, String cmd, String targetRef, String sourceRef, int code) {
        SyncMLElement status = new SyncMLElement("Status");
        status.add("CmdID", String.valueOf(++cmdId)).add("MsgRef", lastMsgId).add("CmdRef", cmdRef).add("Cmd", cmd)
                .add("TargetRef", targetRef).add("SourceRef", sourceRef).add("Data", String.valueOf(code));
        pending.addElement(status);
    }

    /**
     * Sends the body as the last message of the client's package and takes in the server's
     * package, asking for each further message of it with an alert 222.
     */
    private void finishPackage(SyncMLElement body) throws Exception {
        SyncMLElement reply = send(body, true);
        while (reply.get("SyncBody/Final") == null) {
            body = newBody();
            command(body, "Alert", null).add("Data", "222");
            reply = send(body, false);
        }
    }

    private SyncMLElement send(SyncMLElement body, boolean last) throws Exception {
        checkCancelled();
        SyncMLElement message = new SyncMLElement("SyncML");
        SyncMLElement header = message.add("SyncHdr");
        header.add("VerDTD", settings.getVerDTD()).add("VerProto", settings.getVerProto()).add("SessionID", sessionId)
                .add("MsgID", String.valueOf(++msgId));
        header.add("Target").add("LocURI", settings.getServerUrl());
        header.add("Source").add("LocURI", configuration.getDeviceInformation().getDeviceId())
                .add("LocName", settings.getUserName());
        if (!authenticated) {
            String credentials = settings.getUserName() + ":" + settings.getPassword();
            SyncMLElement cred = header.add("Cred");
            cred.add("Meta").add("Format", "b64").add("Type", "syncml:auth-basic");
            cred.add("Data", new String(Base64.encode(credentials.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII));
        }
        SyncMLElement meta = header.add("Meta");
        meta.add("MaxMsgSize", String.valueOf(configuration.getDeviceInformation().getMaxMsgSize()));
        if (msgId == 1) {
            if (settings.getInfoERP() != null) {
                meta.add("EMI", "ERP=" + settings.getInfoERP().getCode() + "," + settings.getInfoERP().getDetail());
            }
            if (settings.getInfoSIRP() != null) {
                meta.add("EMI", "SIRP=" + settings.getInfoSIRP().getInitiator());
            }
            meta.add("EMI", "CR=" + settings.getConflictResolution());
            meta.add("EMI", settings.getPhoneNumber() == null ? null : "PHONE=" + settings.getPhoneNumber());
        }
        message.children().addElement(body);
        if (last) {
            body.add("Final");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.write(out);
        SyncMLElement reply = SyncMLElement.read(new ByteArrayInputStream(exchange.request(out.toByteArray())));
        process(reply);
        return reply;
    }

    /** Takes in a message of the server: its header, the statuses and its commands. */
    private void process(SyncMLElement reply) throws Exception {
        lastMsgId = reply.text("SyncHdr/MsgID");
        String respUri = reply.text("SyncHdr/RespURI");
        if (respUri != null) {
            url = respUri;
            syncBoxUrl = respUri;
        }
        status("0", "SyncHdr", reply.text("SyncHdr/Target/LocURI"), reply.text("SyncHdr/Source/LocURI"), 200);
        SyncMLElement body = reply.get("SyncBody");
        if (body == null) {
            throw new IOException("no SyncBody in the server's message");
        }
        for (SyncMLElement command : body.children()) {
            String cmdRef = command.text("CmdRef");
            int code = command.intValue("Data", 500);
            if ("Status".equals(command.name)) {
                Object[] about = cmdRef == null ? null : sent.get(cmdRef);
                if ("0".equals(cmdRef)) {
                    if (code / 100 != 2) {
                        throw new F1Exception("server refused the session: " + code, null, code);
                    }
                    authenticated = true;
                } else if (about != null && about.length == 1) {
                    if (code == 508) {
                        ((SyncDatabase) about[0]).setFullSync(true);
                    } else if (code / 100 != 2) {
                        throw new F1Exception("server refused the database: " + code, null, code);
                    }
                } else if (about != null && (code / 100 == 2 || code == 418 || code == 419)) {
                    ((SyncDatabase) about[0]).acked.addElement((String) about[1]);
                }
            } else if ("Alert".equals(command.name)) {
                SyncDatabase db = find(command.text("Item/Target/LocURI"), command.text("Item/Source/LocURI"));
                if (db != null && code == 201) {
                    db.setFullSync(true);
                }
                status(command.text("CmdID"), "Alert", command.text("Item/Target/LocURI"), command.text("Item/Source/LocURI"),
                        db != null || code == 222 ? 200 : 404);
            } else if ("Sync".equals(command.name)) {
                SyncDatabase db = find(command.text("Target/LocURI"), command.text("Source/LocURI"));
                status(command.text("CmdID"), "Sync", command.text("Target/LocURI"), command.text("Source/LocURI"),
                        db == null ? 404 : 200);
                if (db != null) {
                    apply(db, command);
                }
            } else if ("Get".equals(command.name)) {
                status(command.text("CmdID"), "Get", command.text("Item/Target/LocURI"), null, 200);
                SyncMLElement results = new SyncMLElement("Results");
                results.add("CmdID", String.valueOf(++cmdId)).add("MsgRef", lastMsgId).add("CmdRef", command.text("CmdID"));
                results.add("Meta").add("Type", DEVINF_TYPE);
                results.add("Item").add("Source").add("LocURI", "./devinf12");
                results.get("Item").addData(devInf());
                pending.addElement(results);
            } else if (!"Final".equals(command.name)) {
                status(command.text("CmdID"), command.name, null, null, "Put".equals(command.name)
                        || "Results".equals(command.name) ? 200 : 406);
            }
        }
    }

    /** The database that the server names, by its source or by the server's database name. */
    private SyncDatabase find(String target, String source) {
        for (SyncDatabase db : databases) {
            if (db.getDataclass().getSource().equals(target) || db.getDataclass().getDatabase().equals(source)) {
                return db;
            }
        }
        return null;
    }

    /** Writes the server's adds, replaces and deletes of a Sync to the database, with their statuses. */
    private void apply(SyncDatabase db, SyncMLElement sync) throws Exception {
        Vector<ContentType> types = db.getDataStore().getContentTypes();
        String defaultType = types == null || types.isEmpty() ? null : types.firstElement().getMimeType();
        Vector<Change> changes = new Vector<Change>();
        for (SyncMLElement command : sync.children()) {
            if (!"Add".equals(command.name) && !"Replace".equals(command.name) && !"Delete".equals(command.name)) {
                continue;
            }
            for (SyncMLElement item : command.children()) {
                if ("Item".equals(item.name)) {
                    checkCancelled();
                    Change change = new Change(command, item);
                    String type = item.text("Meta/Type") != null ? item.text("Meta/Type")
                            : command.text("Meta/Type") != null ? command.text("Meta/Type") : defaultType;
                    SyncMLElement data = item.get("Data");
                    change.item = db.traverser.createItem(change.kind.equals("Add") ? null : change.luid,
                            change.kind.equals("Delete") || data == null ? null : data.bytes(), type, null);
                    changes.addElement(change);
                }
            }
        }
        progress(50, "receiving", true);
        for (String kind : new String[] { "Add", "Replace", "Delete" }) {
            Vector<DatabaseItem> batch = new Vector<DatabaseItem>();
            for (Change change : changes) {
                if (change.kind.equals(kind)) {
                    batch.addElement(change.item);
                }
            }
            int code = kind.equals("Add") ? 201 : 200;
            try {
                if (batch.isEmpty()) {
                    continue;
                } else if (kind.equals("Add")) {
                    db.traverser.addItems(batch);
                } else if (kind.equals("Replace")) {
                    db.traverser.replaceItems(batch);
                } else {
                    db.traverser.deleteItems(batch);
                }
            } catch (Exception e) {
                // the database's batch writes throw its DatabaseException undeclared
                code = 500;
            }
            for (Change change : changes) {
                if (change.kind.equals(kind)) {
                    change.code = code;
                }
            }
        }
        for (Change change : changes) {
            String luid = change.kind.equals("Add") ? change.item.getId() : change.luid;
            if (change.code == 201) {
                SyncMLElement mapItem = new SyncMLElement("MapItem");
                mapItem.add("Target").add("LocURI", change.guid);
                mapItem.add("Source").add("LocURI", luid);
                db.mapItems.addElement(mapItem);
            }
            if (luid != null && change.code / 100 == 2) {
                db.written.add(luid);
            }
            status(change.cmdId, change.command, change.luid, change.guid, change.code);
        }
    }

    /** A change of the server to one item: the command, the ids on both sides, the item written. */
    private static final class Change {
        final String cmdId;
        final String command;
        /** Add, also for a Replace of an item that the client does not have. */
        final String kind;
        final String luid;
        final String guid;
        DatabaseItem item;
        int code;

        Change(SyncMLElement command, SyncMLElement item) {
            cmdId = command.text("CmdID");
            this.command = command.name;
            luid = item.text("Target/LocURI");
            guid = item.text("Source/LocURI");
            kind = "Replace".equals(command.name) && luid == null ? "Add" : command.name;
        }
    }

    /** The device information as SyncML DevInf 1.2 XML, with a data store for each database. */
    private byte[] devInf() throws IOException {
        DeviceInformation device = configuration.getDeviceInformation();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "DevInf");
        leaf(xml, "VerDTD", settings.getVerDTD());
        leaf(xml, "Man", device.getManufacturer());
        leaf(xml, "Mod", device.getModel());
        leaf(xml, "SwV", device.getSoftwareVersion());
        leaf(xml, "HwV", device.getHardwareVersion());
        leaf(xml, "DevID", device.getDeviceId());
        leaf(xml, "DevTyp", device.getDeviceType());
        if (device.isUTCSupported()) {
            leaf(xml, "UTC", "");
        }
        for (SyncDatabase db : databases) {
            xml.startTag(null, "DataStore");
            leaf(xml, "SourceRef", db.getDataclass().getSource());
            Vector<ContentType> types = db.getDataStore().getContentTypes();
            for (int i = 0; types != null && i < types.size(); i++) {
                for (String direction : new String[] { "Rx", "Tx" }) {
                    xml.startTag(null, types.elementAt(i).isPreferred() ? direction + "-Pref" : direction);
                    leaf(xml, "CTType", types.elementAt(i).getMimeType());
                    leaf(xml, "VerCT", types.elementAt(i).getVersion());
                    xml.endTag(null, types.elementAt(i).isPreferred() ? direction + "-Pref" : direction);
                }
            }
            xml.startTag(null, "SyncCap");
            leaf(xml, "SyncType", "1");
            leaf(xml, "SyncType", "2");
            xml.endTag(null, "SyncCap");
            xml.endTag(null, "DataStore");
        }
        xml.endTag(null, "DevInf");
        xml.endDocument();
        return out.toByteArray();
    }

    private static void leaf(KXmlSerializer xml, String name, String text) throws IOException {
        xml.startTag(null, name);
        xml.text(text == null ? "" : text);
        xml.endTag(null, name);
    }

    private void checkCancelled() throws OperationCancelledException {
        if (interruptRequestor != null && interruptRequestor.isCancelled()) {
            throw new OperationCancelledException();
        }
    }

    private void progress(int percent, String message, boolean indeterminate) {
        if (listener != null) {
            for (SyncDatabase db : databases) {
                listener.notifyProgress(percent, db.getDataclass().getSource(), message, indeterminate);
            }
        }
    }

    /**
     * One request and its reply through the transport, on NetworkConnection's worker with the
     * settings' retries, retry delay and timeout; cancelled through the interrupt requestor.
     */
    private final class Exchange extends NetworkConnection {
        private final Transport transport;
        private byte[] request;
        private byte[] response;

        Exchange(Transport transport) {
            this.transport = transport;
            setConnectionProperties(settings.getRetryCount(), settings.getRetryDelay(), settings.getTimeout());
            setInterruptRequestor(interruptRequestor);
        }

        byte[] request(byte[] body) throws OperationCancelledException, TransportException {
            synchronized (this) {
                request = body;
                response = null;
            }
            requestNetwork(listener);
            synchronized (this) {
                if (response == null) {
                    throw new TransportException("no reply from " + url);
                }
                return response;
            }
        }

        @Override
        public void runNetwork() throws TransportException {
            SyncConnectionInfo info = new SyncConnectionInfo();
            info.setUrl(url);
            info.setContentEncoding(settings.getContentType());
            byte[] body;
            synchronized (this) {
                body = request;
            }
            try {
                OutputStream out = transport.prepare(info);
                out.write(body);
                out.close();
                InputStream in = transport.exchange();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    reply.write(buffer, 0, n);
                }
                synchronized (this) {
                    if (isCallerActive()) {
                        response = reply.toByteArray();
                    }
                }
            } catch (IOException e) {
                throw new TransportException("exchange with " + url + " failed", e);
            }
        }

        @Override
        public void closeNetwork() {
            transport.close();
        }
    }
}
