package com.torsavio.syncml.sdk.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsavio.android.sync.glue.configurator.ConfigurationService;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransport;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.FrameworkTest;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMManagerTest {
    private final List<String> requests = Collections.synchronizedList(new Vector<String>());
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/old/account", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/new/account");
            reply(exchange, 301, "");
        });
        server.createContext("/new/account", exchange -> {
            String request = new String(Base64.decode(IOUtils.toByteArray(exchange.getRequestBody())), "UTF-8");
            requests.add(request);
            String answer = request.contains("&sw=1.0&") ? "rc=0&status=1&updUrl=" + base.replace(":", "%3A") + "%2Fapp.apk"
                    : "rc=1";
            reply(exchange, 200, new String(Base64.encode(answer.getBytes("UTF-8")), "US-ASCII"));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void updateCheckSendsTheDeviceAndReadsStatusAndUrl() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = FrameworkTest.boot(system);
        ctx.registerServiceWithScope(DeviceInformation.class.getName(), ConfigurationService.class.getName(), null, 0);
        ctx.registerService(Transport.class.getName(), AndroidHttpTransport.class.getName());
        system[0].start();
        DeviceInformation device = (DeviceInformation) ctx.getService(DeviceInformation.class.getName());

        ConnectionInfo info = new ConnectionInfo();
        info.setContentEncoding("text/plain");
        info.setUrl(base + "/old/account");
        AMManager manager = new AMManager((Transport) ctx.getService(Transport.class.getName()), info, "s1");
        manager.setConnectionProperties(0, 0, 10);
        AMTransaction check = AMTransaction.create(device.getModel(), device.getSoftwareVersion(), device.getAndroidDeviceModel());
        check.setPlatform("Android");
        manager.addTransaction(check);
        manager.execute(null);

        assertEquals("t=1&sid=s1&model=" + Build.MODEL + "&sw=1.0&base=" + Build.DEVICE + "&pf=Android", requests.get(0));
        assertEquals(0, check.getResultCode());
        assertEquals(Integer.valueOf(1), check.getStatus());
        assertEquals(base + "/app.apk", check.getUpdateUrl());
        // The permanent move was followed and is kept for the caller to store.
        assertTrue(info.isRedirected());
        assertEquals(base + "/new/account", info.getRedirectUrl());
    }

    @Test
    public void batchGetsEachReplyAndARefusalHasItsCode() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setUrl(base + "/new/account");
        AMManager manager = new AMManager(new AndroidHttpTransport(), info, null);
        manager.setConnectionProperties(0, 0, 10);
        manager.addTransaction(AMTransaction.create("m1", "0.9", null));
        manager.execute(null);
        assertEquals(1, manager.getTransaction(0).getResultCode());
        assertEquals(null, manager.getTransaction(0).getUpdateUrl());
        assertEquals(null, AMTransaction.create("", "1.0", "b"));
    }
}
