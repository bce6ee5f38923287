package com.torsavio.syncml.sdk.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One request to a server at a time: prepare opens it and gives the stream for the body, exchange
 * sends it and gives the reply's body (an HttpException for a reply that is not a success), close
 * ends it, also from another thread to stop an exchange that hangs.
 */
public interface Transport {
    OutputStream prepare(ConnectionInfo connectionInfo) throws TransportException;

    InputStream exchange() throws TransportException;

    void close();
}
