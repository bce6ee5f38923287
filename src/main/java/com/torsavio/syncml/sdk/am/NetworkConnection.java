/*
 * Runs a blocking network operation on a worker thread, with retries, a timeout and cancellation.
 * requestNetwork starts one thread per attempt, and that thread's run calls the subclass's
 * runNetwork and records completion and any failure. Meanwhile the caller polls in 250 ms waits
 * until completion, timeout or cancellation, then calls closeNetwork and decides whether to
 * rethrow, retry or return. activeThread identifies the current attempt, so results from an
 * abandoned thread are ignored.
 */
package com.torsavio.syncml.sdk.am;

import com.torsavio.syncml.sdk.F1Exception;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionTimeoutException;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.IOException;

public abstract class NetworkConnection implements Runnable
{
    /**
     * Number of attempts after the first.
     */
    private int connRetries;
    /**
     * Delay between attempts, counted in 250 ms waits.
     */
    private int connRetryDelay;
    /**
     * Per-attempt limit in 250 ms waits; zero means no limit.
     */
    private int connTimeout;

    /**
     * Thread of the attempt being waited on; clearing it tells a still-running worker that its
     * results no longer count.
     */
    private Thread activeThread;
    private boolean completed;
    private Throwable failure;

    private InterruptRequestor interruptRequestor;

    @Override
    public void run()
    {
        // Exceptions and errors are stored rather than thrown, because the worker thread has no
        // caller; requestNetwork rethrows them.
        try
        {
            runNetwork();
        }
        catch (final Exception exception)
        {
            synchronized (this)
            {
                // Only the current attempt may publish its outcome, so a leftover thread cannot
                // mark a newer attempt complete.
                if (activeThread == Thread.currentThread())
                {
                    completed = true;
                    failure = exception;
                }
            }
            return;
        }
        catch (final Throwable error)
        {
            synchronized (this)
            {
                if (activeThread == Thread.currentThread())
                {
                    completed = true;
                    failure = error;
                }
            }
            return;
        }
        synchronized (this)
        {
            if (activeThread == Thread.currentThread())
            {
                completed = true;
                failure = null;
            }
        }
    }

    public void setInterruptRequestor(
        final InterruptRequestor interruptRequestor)
    {
        this.interruptRequestor = interruptRequestor;
    }

    public void setConnectionProperties(final int retries, final int retryDelay,
        final int timeout)
    {
        this.connRetries = retries;
        // Shifting by two multiplies by four: each unit becomes four 250 ms waits, one second, so
        // a timeout of 30 becomes 120 waits.
        this.connRetryDelay = retryDelay << 2;
        this.connTimeout = timeout << 2;
    }

    public void requestNetwork(final ProgressListener progressListener)
        throws OperationCancelledException, TransportException
    {
        // With connRetries of 2, up to three attempts run as retries counts 2, 1, 0.
        for (int retries = connRetries;; --retries)
        {
            if (retries != connRetries && progressListener != null)
            {
                progressListener.notifyRetry(1);
            }

            /* clear status for next attempt */

            failure = null;
            completed = false;

            /* wait for completion */

            int timeout = connTimeout;
            try
            {
                synchronized (this)
                {
                    // The thread starts while this thread holds the lock, so it cannot record a
                    // result until the caller releases the lock inside wait.
                    activeThread = new Thread(this);
                    activeThread.start();

                    try
                    {
                        while (!completed)
                        {
                            if (connTimeout != 0)
                            {
                                // With connTimeout 4 the counter passes 4, 3, 2 and 1 through four
                                // waits; at 0 the loop breaks and leaves timeout at -1, which
                                // marks a timeout below.
                                if (timeout-- <= 0)
                                {
                                    break;
                                }
                            }
                            waitAndCheckInterrupted();
                        }
                    }
                    finally
                    {
                        // Once cleared, isCallerActive is false for a worker that is still
                        // running.
                        activeThread = null;
                    }
                }
            }
            finally
            {
                // The connection is closed after every attempt, including on cancellation or
                // interruption.
                closeNetwork();
            }

            /* rethrow any exceptions back to caller */

            if (failure != null)
            {
                // Security and HTTP failures are rethrown at once, without retry.
                if (failure instanceof SecurityException)
                {
                    throw (SecurityException)failure;
                }
                if (failure instanceof HttpException)
                {
                    throw (HttpException)failure;
                }
                // Any failure that is not a TransportException ends the call. On the last attempt,
                // an IOException wrapping a TransportException surfaces that inner exception;
                // otherwise the failure is wrapped in a new TransportException.
                if (!(failure instanceof TransportException))
                {
                    if (failure instanceof IOException && failure.getCause() instanceof TransportException
                        && retries <= 0)
                    {
                        System.out.println("NetworkConnection::failure instanceof IOException "
                                           + failure.getCause() + "detail = " + ((TransportException)failure.getCause()).getExceptionDetail());
                        throw (TransportException)failure.getCause();
                    }
                    throw new TransportException("Connection failure",
                                                 failure);
                }
                else if (retries > 0 && failure.getCause() instanceof java.io.IOException)
                {
                    // A TransportException caused by an I/O error is retried while attempts
                    // remain, unless its detail has four or five characters or mentions 404, 401
                    // or 433, in which case it is thrown.
                    final String exceptionDetail = String.valueOf(((F1Exception)failure).getExceptionDetail());
                    if (exceptionDetail != null && (exceptionDetail.length() == 5
                                                    || exceptionDetail.length() == 4
                                                    || exceptionDetail.contains("404")
                                                    || exceptionDetail.contains("401")
                                                    || exceptionDetail.contains("433")))
                    {
                        throw (TransportException)failure;
                    }
                }
                else
                {
                    // In the remaining cases the TransportException is thrown as it is: on the
                    // last attempt, or when its cause is not an I/O error.
                    System.out.println("NetworkConnection::failure instanceof TransportException "
                                       + failure +
                                       "detail = " + ((F1Exception)failure).getExceptionDetail());
                    throw (TransportException)failure;
                }
            }

            /* no failure recorded */

            else
            {
                /* check if the attempt timed out */

                if (timeout >= 0)
                {
                    // timeout is non-negative only if the worker completed in time, so a
                    // successful attempt ends the loop.
                    break;
                }

                /* check for final attempt */

                if (retries <= 0)
                {
                    throw new ConnectionTimeoutException();
                }
            }

            /* apply retry delay before the next attempt */

            for (int retryDelay = connRetryDelay; retryDelay > 0; --retryDelay)
            {
                // The delay uses the same cancellable 250 ms waits, so a connRetryDelay of 8 gives
                // about two seconds.
                waitAndCheckInterrupted();
            }
        }
    }

    protected synchronized boolean isCallerActive()
    {
        // runNetwork checks this before writing state the caller reads.
        return activeThread == Thread.currentThread();
    }

    private void waitAndCheckInterrupted() throws OperationCancelledException,
        TransportException
    {
        synchronized (this)
        {
            try
            {
                // Releases the lock while waiting, so the worker can record its result.
                wait(250);
            }
            catch (final InterruptedException exception)
            {
                throw new TransportException("Connection interrupted");
            }
        }

        if (interruptRequestor != null)
        {
            // Cancellation is checked after every wait, including during retry delays.
            if (interruptRequestor.isCancelled())
            {
                throw new OperationCancelledException();
            }
        }
    }

    /**
     * Exceptions thrown here are recorded by run and rethrown by requestNetwork.
     */
    public abstract void runNetwork() throws TransportException;

    public abstract void closeNetwork();
}
