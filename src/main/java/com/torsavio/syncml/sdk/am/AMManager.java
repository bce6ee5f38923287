/*
 * Queues transactions, sends them as one Base64-encoded request through a transport, and hands the
 * decoded reply back to each transaction. execute builds the request string. sendRequest stores
 * its bytes in requestData and calls the inherited requestNetwork, which runs runNetwork on a
 * worker thread. runNetwork fills responseBuffer, and sendRequest decodes it once the worker is
 * done. requestData and responseBuffer are shared between the calling thread and that worker, and
 * the worker only touches the buffer while holding the object's lock.
 */
package com.torsavio.syncml.sdk.am;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;
import com.torsavio.syncml.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

public final class AMManager extends NetworkConnection
{
    private final Transport transport;
    private final ConnectionInfo connectionInfo;
    private final String sessionId;
    /**
     * Transactions in the order they were added; batch replies are matched back to them by this
     * position.
     */
    private final Vector transactions;
    /**
     * Raw Base64 bytes of the reply, reset at the start of each network attempt.
     */
    private final ByteArrayOutputStream responseBuffer;

    /**
     * Bytes of the request in flight, set only for the duration of sendRequest and read by the
     * worker thread in runNetwork.
     */
    private byte[] requestData;

    public AMManager(final Transport transport,
        final ConnectionInfo connectionInfo, final String sessionId)
    {
        this.transport = transport;
        this.connectionInfo = connectionInfo;
        this.sessionId = sessionId;
        this.transactions = new Vector();
        this.responseBuffer = new ByteArrayOutputStream(256);
    }

    public final void addTransaction(final AMTransaction transaction)
    {
        // Every queued transaction is tagged with this manager's session id before it is
        // serialized.
        transaction.setSessionId(sessionId);
        transactions.addElement(transaction);
    }

    public final void execute(final ProgressListener progressListener)
        throws OperationCancelledException, TransportException
    {
        // With nothing queued, no request is sent.
        if (!transactions.isEmpty())
        {
            // A single transaction is sent as its own string and receives the whole decoded reply.
            if (transactions.size() == 1)
            {
                final AMTransaction transaction = (AMTransaction)transactions
                    .elementAt(0);
                transaction.setResponse(sendRequest(transaction.toString(),
                    progressListener));
            }
            else
            {
                // Several transactions are joined into one request string, each opened with '<'.
                final StringBuilder requestStr = new StringBuilder();
                for (int i = 0; i < transactions.size(); ++i)
                {
                    requestStr.append('<');
                    requestStr.append(transactions.elementAt(i));
                    requestStr.insert(requestStr.length() - 2, '>');
                }

                final String response = sendRequest(requestStr.toString(),
                    progressListener);
                // The reply is scanned for successive '<'...'>' spans, and the text inside each
                // span becomes the response of the next transaction in queue order. For example,
                // "<ok><err>" gives "ok" to transaction 0 and "err" to transaction 1. Scanning
                // stops at the first '<' that has no later '>'.
                int startIdx = 0;
                int endIdx = 0;
                int i = 0;
                for (;;)
                {
                    // Each search resumes at the previous '>', so spans are consumed left to
                    // right.
                    startIdx = response.indexOf('<', endIdx);
                    if (startIdx == -1)
                    {
                        break;
                    }
                    endIdx = response.indexOf('>', startIdx);
                    if (endIdx == -1)
                    {
                        break;
                    }
                    final AMTransaction transaction = (AMTransaction)transactions
                        .elementAt(i++);
                    transaction.setResponse(response.substring(startIdx + 1,
                        endIdx));
                }
            }
        }
    }

    public final AMTransaction getTransaction(final int index)
    {
        return (AMTransaction)transactions.elementAt(index);
    }

    private String sendRequest(final String request,
        final ProgressListener progressListener)
        throws OperationCancelledException, TransportException
    {

        // Uses the platform default charset; the worker reads these bytes, so they must be set
        // before requestNetwork starts it.
        requestData = request.getBytes();
        try
        {
            requestNetwork(progressListener);
            // The accumulated reply is Base64 text, decoded only after requestNetwork returns
            // without throwing.
            return new String(Base64.decode(responseBuffer.toByteArray()));

        }
        finally
        {
            // Cleared even when the attempt fails or is cancelled.
            requestData = null;
        }

    }

    @Override
    public final void runNetwork() throws TransportException
    {
        // The reply is read in 32-byte chunks.
        final byte[] buffer = new byte[32];
        int readCount;

        try
        {
            // If requestNetwork has already abandoned this thread, for instance after a timeout,
            // the worker stops without touching the shared buffer.
            synchronized (this)
            {
                if (!isCallerActive())
                {
                    return;
                }
                responseBuffer.reset();
            }

            // The request is Base64-encoded straight into the stream the transport prepares for
            // this connection; exchange then yields the reply stream.
            Base64.encode(requestData, transport.prepare(connectionInfo));
            final InputStream responseStream = transport.exchange();

            for (;;)
            {
                readCount = responseStream.read(buffer);
                if (readCount == -1)
                {
                    break;
                }
                // Each chunk is appended only while this thread is still the active attempt, so a
                // late worker cannot mix data into a newer attempt's buffer.
                synchronized (this)
                {
                    if (!isCallerActive())
                    {
                        return;
                    }
                    responseBuffer.write(buffer, 0, readCount);
                }
            }
        }
        catch (final IOException exception)
        {
            throw new TransportException("I/O operation failed", exception);
        }
        catch (final HttpException exception)
        {
            // HTTP 301 and 302 are followed; any other HTTP status propagates to run.
            if (exception.getStatusCode() == 302
                || exception.getStatusCode() == 301)
            {

                // Only a 301 marks the connection info as permanently redirected.
                if (exception.getStatusCode() == 301)
                    connectionInfo.setPermanentlyRedirected(true);

                // The Location header is resolved against the current URL, so a relative target
                // also works.
                final String redirectUrl = Utils.resolveUrl(connectionInfo.getUrl(),
                    (String)exception.getHeader("Location"));
                connectionInfo.setUrl(redirectUrl);

                transport.close();

                // Retries on the same thread, so this attempt stays the active one; a further
                // redirect recurses again.
                runNetwork();
            }
            else
            {
                throw exception;
            }
        }
    }

    @Override
    public final void closeNetwork()
    {
        // requestNetwork calls this after every attempt, whether it succeeded or not.
        transport.close();
    }
}
