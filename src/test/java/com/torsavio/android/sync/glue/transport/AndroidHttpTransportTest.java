package com.torsavio.android.sync.glue.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AndroidHttpTransportTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
            reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Box") + " " + body);
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            reply(exchange, 302, "");
        });
        server.createContext("/busy", exchange -> {
            exchange.getResponseHeaders().add("Retry-After", exchange.getRequestURI().getQuery());
            reply(exchange, 503, "later");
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

    private String exchange(AndroidHttpTransport transport, String path, String body) throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setUrl(base);
        info.setPath(path);
        info.setContentEncoding("text/plain");
        info.headers.put("X-Box", "b1");
        OutputStream out = transport.prepare(info);
        out.write(body.getBytes("UTF-8"));
        try {
            return IOUtils.toString(transport.exchange(), "UTF-8");
        } finally {
            transport.close();
        }
    }

    @Test
    public void postBodyGoesOutAndTheReplyComesBack() throws Exception {
        assertEquals("POST text/plain b1 hello server", exchange(new AndroidHttpTransport(), "/echo", "hello server"));
    }

    @Test
    public void redirectIsReportedWithItsLocation() throws Exception {
        try {
            exchange(new AndroidHttpTransport(), "/moved", "x");
            fail("a redirect is the caller's to follow");
        } catch (HttpException e) {
            assertEquals(302, e.getStatusCode());
            assertEquals("/echo", e.getHeader("location"));
        }
    }

    @Test
    public void unavailableCarriesRetryAfterAsSecondsOrDate() throws Exception {
        AndroidHttpTransport transport = new AndroidHttpTransport();
        try {
            exchange(transport, "/busy?120", "x");
            fail("503 must raise");
        } catch (HttpException e) {
            assertEquals(503, e.getStatusCode());
            assertEquals(503, e.getExceptionDetail());
            assertEquals("120", e.getHeader("retry-after"));
        }
        try {
            exchange(transport, "/busy?Wed,%2021%20Oct%202037%2007:28:00%20GMT", "x");
            fail("503 must raise");
        } catch (HttpException e) {
            assertEquals(2139722880000L, ((Date) e.getHeader("Retry-After")).getTime());
        }
    }
}
