package com.torsavio.android.wsg;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.NetworkConnection;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;
import com.torsavio.syncml.sdk.transport.WsgConnectionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Sends a WSG request over the transport with the retries and timeout of the network settings, and
 * reads the XML reply.
 */
public class WsgServerManager extends NetworkConnection {

    private final Transport transport;
    private final WsgConnectionInfo connectionInfo;
    private final XMLHandler responseParser;
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
    private byte[] req;

    public WsgServerManager(Transport transport, WsgConnectionInfo connectionInfo, XMLHandler responseParser) {
        this.transport = transport;
        this.connectionInfo = connectionInfo;
        this.responseParser = responseParser;
    }

    public WsgConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public XMLHandler getResponseParser() {
        return responseParser;
    }

    /**
     * Sends the request (its body only for a method with output) and returns the reply's text.
     */
    public String sendRequest(ProgressListener progress, String data)
            throws OperationCancelledException, TransportException {
        req = data.getBytes();
        try {
            requestNetwork(progress);
            try {
                return new String(baos.toByteArray(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String(baos.toByteArray());
            }
        } finally {
            req = null;
        }
    }

    @Override
    public void runNetwork() throws TransportException {
        byte[] buffer = new byte[1024];
        try {
            synchronized (this) {
                if (!isCallerActive()) {
                    return;
                }
                baos.reset();
            }
            java.io.OutputStream out = transport.prepare(connectionInfo);
            if (connectionInfo.doOutput) {
                out.write(req);
            }
            InputStream is = transport.exchange();
            int read;
            while ((read = is.read(buffer)) != -1) {
                synchronized (this) {
                    if (!isCallerActive()) {
                        break;
                    }
                    baos.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            throw new TransportException("I/O operation failed", e);
        }
    }

    @Override
    public void closeNetwork() {
        transport.close();
    }
}
