package com.torsavio.android.handler;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.database.DatabaseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * AbstractHandler class is the base class for all the handlers. Perform all the
 * common tasks for all the handlers
 * 
 */
public abstract class AbstractHandler implements BundleActivator, EventHandler {

    private static final String LOG_TAG =
            AbstractHandler.class.getSimpleName ();
    private String fResponseTopic;
    protected BundleContext fContext;
    protected Preferences fPreferences;
    public Log log;
    private Preferences fAccountPreferences;

    public AbstractHandler (String responseTopic) {
        fResponseTopic = responseTopic;
    }

    @Override
    public void start (BundleContext context) {
        fContext = context;
        fPreferences = getSessionPreferences ();
        // The logger obtained here is whatever instance exists at this moment. Whether it is
        // configured depends on LogImpl.start having run first.
        log = LogImpl.getInstance ();
    }

    @Override
    public void stop (BundleContext context) {}

    @Override
    public void handleEvent (Event event, ServiceReference ref) {
        // Subclass failures are turned into a failure result on the event rather than propagated
        // to the sender.
        try {
            log.logDebug (LOG_TAG,
                    "AbstractHandler: handleEvent %s ,ref.getService %s",
                    event.getTopic (),
                    ref.getService ().getClass ().getName ());
            handleEventInternal (event, ref);
        } catch (SyncplatformServiceException e) {
            // A platform exception carries its own error code. The other exception types map to
            // fixed codes below.
            handleException (event, e.getErrorCode (), e);
        } catch (DatabaseException e) {
            handleException (event, 10,
                    e);
        } catch (ClassCastException e) {
            handleException (event, 3, e);
        } catch (Exception e) {
            // This catch must stay last, or the more specific clauses above would be unreachable.
            handleException (event, 11, e);
        } finally {
            // Runs after success and failure alike, so every handled event leaves with a non-null
            // result tagged with this handler's response topic.
            if (event.getResult () == null) {
                event.setResult (new Event (fResponseTopic, null, null, 0, event.getSource ()));
            } else {
                event.getResult ().setTopic (fResponseTopic);
            }
        }
    }

    /**
     * Performs the handler specific work for the given event.
     * 
     * @param event
     * @param ref
     * @throws SyncplatformServiceException
     * @throws DatabaseException
     * @throws IOException
     */
    protected abstract void handleEventInternal (Event event,
                                                 ServiceReference ref)
            throws SyncplatformServiceException, DatabaseException, IOException;

    /**
     * This common method will handle any exception thrown by the service
     * 
     * @param event
     * @param e
     */
    protected void handleException (Event event, int errorCode, Exception e) {
        Event result;
        // Reuses a result a subclass already attached, keeping its other fields. Status and
        // properties are overwritten below.
        if (event.getResult () != null) {
            result = event.getResult ();
        } else {
            result = new Event ();
        }

        Hashtable<String, Object> properties = new Hashtable<String, Object> ();

        // check if the e is SyncPlatformServiceException
        if (e instanceof SyncplatformServiceException
                && ((SyncplatformServiceException) e).getExceptionProperties () != null) {
            properties =
                    ((SyncplatformServiceException) e).getExceptionProperties ();
        }

        log.logError (LOG_TAG, "handleException error code=%s ,exception %s",
                errorCode, e);

        // set the result to failure
        result.setStatus (3);
        // Hashtable rejects null values, so the exception entry is added only when an exception is
        // present.
        if (e != null) {
            properties.put ("exception", e);
        }
        // The code is stored as a boxed Integer.
        properties.put ("resultCode", errorCode);

        // set the exceptions in the properties and set it for the result
        result.setProperties (properties);
        event.setResult (result);
    }

    private Preferences getSessionPreferences () {
        // Assumes the Session service is registered. Its preferences back
        // isTheAppStateProvisioned.
        Session session = (Session) fContext.getService (Session.class.getName ());
        return session.getPreferences ();
    }

    /**
     * Reads a string value from the preferences identified by the given pickup.
     * 
     * @param key
     * @param pickup
     * @return
     */
    protected synchronized String readFromAccountsPrefs (final String key,
                                                         final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        // Each accessor re-fetches the preferences for pickup into the shared field. The methods
        // are synchronized because storePreferences flushes whatever that field currently holds.
        fAccountPreferences = session.getPreferences (fContext, pickup);

        // Missing keys read as an empty string.
        return fAccountPreferences.getString (key, "");
    }

    protected synchronized boolean readBooleanFromAccountsPrefs (final String key,
                                                                 final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        return fAccountPreferences.getBoolean (key, false);
    }

    protected synchronized int readIntFromAccountsPrefs (final String key,
                                                         final int Default,
                                                         final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        return fAccountPreferences.getInt (key, Default);
    }

    protected synchronized long readLongFromAccountsPrefs (final String key,
                                                           final long Default,
                                                           final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        return fAccountPreferences.getLong (key, Default);
    }

    /**
     * Writes the value into the preferences identified by the given pickup.
     * 
     * @param key
     * @param value
     * @param pickup
     * @return
     */
    protected synchronized boolean writeIntoAccountsPrefs (final String key,
                                                           final String value,
                                                           final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        fAccountPreferences.putString (key, value);

        storePreferences ();
        // Returns true even if the flush fails, since storePreferences only prints the
        // IOException.
        return true;
    }

    /**
     * Writes multiple entries into account preference.
     * 
     * @param map
     * @param pickup
     * @return
     */
    protected synchronized boolean writeIntoAccountPrefs (final HashMap <String, String> map,
                                                          final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        Iterator <Map.Entry <String, String>> iter = map.entrySet ().iterator ();
        Entry <String, String> entry = null;
        while (iter.hasNext ()) {
            entry = iter.next ();
            // All entries are written before a single flush. An empty map still triggers a flush.
            fAccountPreferences.putString (entry.getKey (), entry.getValue ());
        }

        storePreferences ();
        return true;
    }

    protected synchronized boolean writeIntoAccountsPrefs (final String key,
                                                           final int value,
                                                           final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        // Like the string, map and typed overloads, storePreferences is called after this put.
        fAccountPreferences.putInt (key, value);

        storePreferences ();
        return true;
    }

    protected synchronized boolean writeIntoAccountsPrefs (final String key,
                                                           final Object value,
                                                           final int type,
                                                           final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        fAccountPreferences.put (key, value, type);

        storePreferences ();
        return true;
    }

    protected synchronized Preferences getAccountPreferences (final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        // Also leaves the returned object in the shared field that later flushes use.
        fAccountPreferences = session.getPreferences (fContext, pickup);
        return fAccountPreferences;
    }

    /**
     * Flushes fAccountPreferences, so callers must set that field for the intended pickup first.
     * Failures are printed, not reported.
     */
    private void storePreferences () {
        try {
            fAccountPreferences.flush ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
    }

    /**
     * Remove a specific key and value from preferences file
     * 
     * @param key
     * @param pickup
     */
    protected synchronized void removeFromAccountPeferences (final String key,
                                                             final String pickup)
    {

        // Create an instance of the preferences
        final AccountsSession session = (AccountsSession) fContext.getService (
                AccountsSession.class.getName ());

        fAccountPreferences = session.getPreferences (fContext, pickup);

        // storePreferences is called after the removal.
        fAccountPreferences.remove (key);

        storePreferences ();

    }

    protected boolean isNativeAccount (final String pickup)
    {
        // pickup must not be null. The match against the phoneNumber property ignores case.
        return pickup.equalsIgnoreCase (fContext.getProperty ("phoneNumber"));
    }

    /**
     * Gets the app state from preference. This method returns true when the app
     * is provisioned otherwise false
     * 
     * @return
     */
    public boolean isTheAppStateProvisioned () {
        // Reads session preferences, not account preferences. An absent key means not provisioned.
        return fPreferences
                .getBoolean ("phProvisionState", false);

    }
}
