/*
 * Apache HttpClient socket factory that makes its sockets from a caller-supplied SSLContext. The
 * constructor initialises that context in place, so the caller's SSLContext object is usable
 * afterwards. Both createSocket overloads delegate to that context's socket factory.
 */
package com.galsavik.mhood.services.api.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class RestClientSSLSocketFactory extends SSLSocketFactory {
	/**
	 * This initial context is replaced in the constructor, but creating it can still throw
	 * NoSuchAlgorithmException, which the constructor declares.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	public RestClientSSLSocketFactory(SSLContext sslCntxt) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		// The cast selects the parent's single-KeyStore constructor.
		super((KeyStore) null);
		this.sslContext = sslCntxt;

		// default trust managers validate the server certificate chain
		this.sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

}
