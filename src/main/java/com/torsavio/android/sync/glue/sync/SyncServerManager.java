package com.torsavio.android.sync.glue.sync;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.NetworkConnection;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.SyncConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;
import com.torsavio.syncml.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

/**
 * Sends sync server requests over the transport and reads their responses
 */
public class SyncServerManager extends NetworkConnection {

	/**
	 * Interface between app and network
	 */
	private final Transport transport;

	/**
	 * Transport connection information
	 */
	private final SyncConnectionInfo connectionInfo;

	/**
	 * Value of the pending active transactions
	 */
	private final Vector<Object> pendingValues;

	/**
	 * Temporary buffer for response data from the server.
	 */
	private final ByteArrayOutputStream baos;

	/**
	 * Body of the current request.
	 */
	private byte[] req;

	private SyncXMLHandler syncXmlHandler;
	private String filePath;
	private String packageName;

	/**
	 * Constructs a request
	 */
	public SyncServerManager(Transport transport, ConnectionInfo connectionInfo,
			SyncXMLHandler syncXmlHandler) {
		this.transport = transport;
		this.connectionInfo = (SyncConnectionInfo) connectionInfo;
		pendingValues = new Vector<Object>();
		// 256 bytes is only the starting capacity. The stream grows to hold the whole decoded
		// response.
		baos = new ByteArrayOutputStream(256);
		this.syncXmlHandler = syncXmlHandler;
	}

	/**
	 * Sends the data and returns the Base64-decoded response.
	 */
	public String send(ProgressListener progress, String data)
			throws OperationCancelledException, TransportException {
		// runNetwork() reads the body from this field, so it must be set before requestNetwork().
		req = data.getBytes();
		String response;

		try {
			requestNetwork(progress);

			try {
				// ISO-8859-1 maps each decoded byte to exactly one char, so no byte value is lost
				// or changed.
				response = new String(Base64.decode(baos.toByteArray()), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				response = new String(Base64.decode(baos.toByteArray()));
			}

		} finally {
			// Cleared even on failure, so a later call never sends a stale body.
			req = null;
		}
		return response;
	}

	/**
	 * Checks for clearing the pending transactions
	 */

	public void clear() {
		pendingValues.removeAllElements();

	}

	/**
	 * Return's size of pending transactions
	 */
	public int size() {
		return pendingValues.size();

	}

	/**
	 * Sends the data and returns the path of the file the response is stored in
	 * @throws TransportException
	 * @throws OperationCancelledException
	 * 
	 */
	public String getFilePath(String data, ProgressListener progress,
			String packageName) throws OperationCancelledException,
			TransportException {
		// packageName decides the directory of the response file written in runNetwork().
		this.packageName = packageName;
		req = data.getBytes();

		requestNetwork(progress);

		return filePath;
	}

	/**
	 * Sends the Base64-encoded request and reads the response, into a file if
	 * the connection info asks for it. Follows 301 and 302 redirects.
	 */
	@Override
	public void runNetwork() throws TransportException {
		// The cancel check runs once per 32-byte chunk, so a cancelled caller stops within one
		// chunk.
		byte[] buffer = new byte[32];
		try {

			// The caller check and the reset share the lock used while appending, so a cancelled
			// caller never gets a partly reset buffer.
			synchronized (this) {
				if (!isCallerActive()) {
					return;
				}
				baos.reset();
			}

			// The request body is Base64-encoded directly into the stream that prepare() returns.
			Base64.encode(req, transport.prepare(connectionInfo));

			InputStream is = transport.exchange();

			// In this mode baos stays empty, and the response is read back through the path
			// returned by getFilePath().
			if (connectionInfo.saveResponseToFile) {
				FileOutputStream fout = null;
				try {
					// The file name is fixed, so each saved response overwrites the previous one.
					filePath = "data/data/" + packageName + "/files/"
							+ "snapshot_response.txt";
					File responseFile = new File(filePath);
					fout = new FileOutputStream(responseFile);

					byte[] byteBuffer = new byte[1024 * 8];
					int readBytes;
					while ((readBytes = is.read(byteBuffer)) != -1) {
						fout.write(byteBuffer, 0, readBytes);
						fout.flush();
					}

				} catch (IOException e) {
					e.printStackTrace();
					throw e;

				} finally {
					if (is != null)
						is.close();

					if (fout != null) {
						fout.close();
					}
				}
			} else {

				int bytesRead;

				while ((bytesRead = is.read(buffer)) != -1) {
					synchronized (this) {
						if (!isCallerActive()) {
							break;
						}

						baos.write(buffer, 0, bytesRead);
					}
				}
			}

		} catch (IOException e) {

			throw new TransportException("I/O operation failed", e);
		} catch (HttpException e) {

			// The HttpException catch comes first so redirects are handled before the general
			// TransportException handler rewraps the failure.
			if (e.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP
					|| e.getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM) {

				// Only a 301 marks the new URL to be persisted. SyncService then stores it for
				// later requests.
				if (e.getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					connectionInfo.setPersist(true);
				}

				String newUrl = Utils.resolveUrl(connectionInfo.getUrl(),
						(String) e.getHeader("Location"));

				connectionInfo.setUrl(newUrl);

				// close current open connection and try for new SM
				transport.close();
				// The same req is sent again to the new URL. Each further redirect adds one more
				// nested call.
				runNetwork();

			} else {
				throw e;
			}
		} catch (TransportException e) {
			e.printStackTrace();
			// The original detail is kept both in the message and as a separate argument.
			throw new TransportException("HTTP response code is not OK ("
					+ e.getExceptionDetail() + ")", new IOException(),
					e.getExceptionDetail());
		}

	}

	@Override
	public void closeNetwork() {
		transport.close();

	}

	/**
	 * To get ConnectionInfo
	 * 
	 * @return ConnectionInfo
	 */
	public SyncConnectionInfo getSyncConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * To get SyncXMLHandler
	 * 
	 * @return SyncXMLHandler
	 */
	public SyncXMLHandler getSyncXmlHandler() {
		return syncXmlHandler;
	}
}
