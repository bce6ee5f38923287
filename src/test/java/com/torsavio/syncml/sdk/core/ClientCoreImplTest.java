package com.torsavio.syncml.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavio.android.sync.glue.configurator.ConfigurationService;
import com.torsavio.android.sync.glue.database.DatabaseFactoryService;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransport;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.stubs.SyncMLServer;
import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.Transport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientCoreImplTest {
    private static final String USER = "5551230000";
    private static final String TOKEN = "nab-token";

    private SyncMLServer server;
    private MemoryDatabase phone;
    private BundleContext context;

    @Before
    public void setUp() throws Exception {
        server = new SyncMLServer();
        server.addAccount(USER, TOKEN);
        SystemBundle framework = (SystemBundle) Class.forName("com.torsavio.dsp.framework.impl.Framework").newInstance();
        framework.init(new Hashtable());
        context = framework.getBundleContext();
        context.registerServiceObject(Context.class.getName(), RuntimeEnvironment.getApplication());
        context.registerServiceWithScope(Configuration.class.getName(), ConfigurationService.class.getName(), null, 0);
        context.registerServiceWithScope(DeviceInformation.class.getName(), ConfigurationService.class.getName(), null, 0);
        context.registerService(DatabaseFactory.class.getName(), DatabaseFactoryService.class.getName());
        context.registerService(Transport.class.getName(), AndroidHttpTransport.class.getName());
        phone = new MemoryDatabase();
        context.registerServiceObject(Database.class.getName(), phone).setProperty("source", "contacts");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String vcard(String name, String tel) {
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + "\r\nTEL;CELL:" + tel + "\r\nEND:VCARD\r\n";
    }

    /** A sync as SyncManager sets it up, mode 200 unless the phone never synced. */
    private SyncResult sync(String password, ProgressListener listener) {
        SyncSettings settings = new SyncSettings();
        settings.setServerUrl(server.getUrl() + "/syncml?e=cloud&d=sncr.token");
        settings.setUserName(USER);
        settings.setPassword(password);
        settings.setPhoneNumber(USER);
        settings.setInfoSIRP(new SyncSettings$InfoSIRP(1));
        settings.addDataclass(new SyncSettings$SyncDataclass(200, "contacts", "CONTACTS"));
        settings.setProtocolVersion(2);
        settings.setContentType("application/vnd.syncml+wbxml");
        settings.prepare();
        ClientCore client = new ClientCoreImpl((Configuration) context.getService(Configuration.class.getName()),
                settings, USER);
        client.setProgressListener(listener);
        return client.sync(USER);
    }

    private String guidOf(String vcard) {
        for (Map.Entry<String, String> entry : server.contacts(USER, "CONTACTS").entrySet()) {
            if (entry.getValue().equals(vcard)) {
                return entry.getKey();
            }
        }
        throw new AssertionError("not on the server: " + vcard);
    }

    private void assertSame(List<String> expected) {
        assertEquals(expected.size(), phone.contacts.size());
        assertTrue(phone.contacts.values().containsAll(expected));
        assertEquals(expected.size(), server.contacts(USER, "CONTACTS").size());
        assertTrue(server.contacts(USER, "CONTACTS").values().containsAll(expected));
    }

    /** The phone's items go in several messages, as the device's message size is small. */
    @Test
    public void firstSyncIsSlowAndMergesBothSidesWithTheServersVersionWinning() {
        ((DeviceInformation) context.getService(DeviceInformation.class.getName())).setMaxMsgSize(1024);
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            expected.add(vcard("Ash;Ann" + i, "111"));
            phone.add(expected.get(i));
        }
        phone.add(vcard("Birch;Ben", "222"));
        server.add(USER, "CONTACTS", vcard("Birch;Ben", "999"));
        server.add(USER, "CONTACTS", vcard("Cole;Cy", "333"));
        expected.add(vcard("Birch;Ben", "999"));
        expected.add(vcard("Cole;Cy", "333"));

        SyncResult result = sync(TOKEN, null);

        assertEquals(SyncResult.OK, result.getCode());
        assertSame(expected);
        assertEquals("1", phone.getAnchor());
        assertEquals(SyncResult.OK, sync(TOKEN, null).getCode());
        assertSame(expected);
    }

    @Test
    public void twoWaySyncExchangesAddsReplacesAndDeletesAndKeepsTheIdsApart() {
        String ann = phone.add(vcard("Ash;Ann", "111"));
        String ben = phone.add(vcard("Birch;Ben", "222"));
        String cy = phone.add(vcard("Cole;Cy", "333"));
        phone.add(vcard("Dale;Di", "444"));
        assertEquals(SyncResult.OK, sync(TOKEN, null).getCode());
        String guidDi = guidOf(vcard("Dale;Di", "444"));
        String guidCy = guidOf(vcard("Cole;Cy", "333"));

        phone.add(vcard("Eve;Ed", "555"));
        phone.contacts.put(ann, vcard("Ash;Ann", "112"));
        phone.contacts.remove(ben);
        phone.contacts.put(cy, vcard("Cole;Cy", "phone"));
        server.add(USER, "CONTACTS", vcard("Fox;Flo", "666"));
        server.replace(USER, "CONTACTS", guidCy, vcard("Cole;Cy", "server"));
        server.delete(USER, "CONTACTS", guidDi);

        assertEquals(SyncResult.OK, sync(TOKEN, null).getCode());
        assertSame(List.of(vcard("Ash;Ann", "112"), vcard("Cole;Cy", "server"), vcard("Eve;Ed", "555"),
                vcard("Fox;Flo", "666")));

        server.replace(USER, "CONTACTS", guidOf(vcard("Fox;Flo", "666")), vcard("Fox;Flo", "667"));
        phone.contacts.put(ann, vcard("Ash;Ann", "113"));
        assertEquals(SyncResult.OK, sync(TOKEN, null).getCode());
        assertSame(List.of(vcard("Ash;Ann", "113"), vcard("Cole;Cy", "server"), vcard("Eve;Ed", "555"),
                vcard("Fox;Flo", "667")));
    }

    @Test
    public void refusedCredentialsAndAnUnavailableServerEndTheSyncWithTheirCodes() {
        phone.add(vcard("Ash;Ann", "111"));

        SyncResult refused = sync("expired", null);
        assertEquals(SyncResult.UNAUTHORIZED, refused.getCode());
        assertEquals(401, refused.getException().getExceptionDetail());
        assertEquals("0", phone.getAnchor());

        server.setUnavailable(120);
        SyncResult busy = sync(TOKEN, null);
        assertEquals(SyncResult.SERVICE_UNAVAILABLE, busy.getCode());
        assertEquals("120", ((HttpException) busy.getException()).getHeader("retry-after"));
        assertEquals(0, server.contacts(USER, "CONTACTS").size());
    }

    /** Cancels once the first item is about to go, as SyncManager's interrupter does. */
    private static final class Canceller implements ProgressListener, InterruptRequestor {
        volatile boolean cancelled;

        @Override
        public void notifyRetry(int attempt) {
        }

        @Override
        public void notifyProgress(int percent, String dataclass, String message, boolean indeterminate) {
            cancelled |= "sending".equals(message);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    @Test
    public void cancelledSyncStopsAndSaysSoAndTheNextOneStartsOver() {
        phone.add(vcard("Ash;Ann", "111"));
        phone.add(vcard("Birch;Ben", "222"));
        phone.add(vcard("Cole;Cy", "333"));

        Canceller canceller = new Canceller();
        SyncResult result = sync(TOKEN, canceller);

        assertEquals(SyncResult.CANCELLED, result.getCode());
        assertEquals(0, server.contacts(USER, "CONTACTS").size());
        assertEquals("0", phone.getAnchor());
        assertEquals(SyncResult.OK, sync(TOKEN, null).getCode());
        assertEquals(3, server.contacts(USER, "CONTACTS").size());
    }
}
