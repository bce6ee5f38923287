/*
 * Sends log calls to the Android logcat once the bundle framework has started this activator and
 * decided whether logging is on. start turns logging on for debuggable apps. Otherwise it reads a
 * per-customer properties file from external storage and uses its log.to.logcat flag. start also
 * installs itself as the shared instance that getInstance hands to handlers, while a call to
 * getInstance before any start creates an instance with logging off. Each log method formats with
 * String.format only when enabled, prefixes the thread id and returns logcat's result, or 0 when
 * nothing was written.
 */
package com.torsavio.android.dsp.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;

import java.io.FileInputStream;
import java.util.Properties;

public final class LogImpl implements Log, BundleActivator {
    private Properties properties = null;
    private boolean enabled;
    /**
     * Replaced by the started activator in start, so callers of getInstance after start share its
     * enabled flag.
     */
    private static LogImpl instance = null;


    public static synchronized LogImpl getInstance () {
        if (instance == null) {
            instance = new LogImpl();
        }
        return instance;
    }


    private static String getThreadTag ()
    {
        long id = Thread.currentThread().getId ();
        // Thread id 12, for example, gives the prefix "[12]\t " placed before every logged
        // message.
        return String.format ("[%d]\t ", id);
    }

    /**
     * Formatting is skipped while disabled. A null message writes nothing and returns 0; otherwise
     * the return value is the count logcat reports for the write.
     */
    @Override
    public final int logDebug (final String aTag, String s, final Object... args) {
        String logMsg = s;
        if (enabled)
            logMsg = formatMessage (s, args);

        return (enabled && logMsg != null)
                ? android.util.Log.d (aTag, getThreadTag ().concat (logMsg))
                : 0;
    }
    
    /**
     * Same flow as logDebug but at error level, passing the throwable so logcat appends its stack
     * trace.
     */
    @Override
    public final int logException(final String aTag, String s, final Throwable e, final Object... args) {
        String logMsg = s;
        if (enabled)
            logMsg = formatMessage (s, args);

        return (enabled && logMsg != null)
                ? android.util.Log.e (aTag, getThreadTag ().concat (logMsg), e)
                : 0;
    }



    @Override
    public final int logError(final String aTag, String s, final Object... args) {
        String logMsg = s;
        if (enabled)
            logMsg = formatMessage (s, args);

        return (enabled && logMsg != null)
                ? android.util.Log.e (aTag, getThreadTag ().concat (logMsg))
                : 0;
    }

    @Override
    public final int logVerbose(final String aTag, String s, final Object... args) {
        String logMsg = s;
        if (enabled)
            logMsg = formatMessage (s, args);

        return (enabled && logMsg != null)
                ? android.util.Log.v (aTag, getThreadTag ().concat (logMsg))
                : 0;
    }

    @Override
    public final int logInfo(final String aTag, String s, final Object... args) {
        String logMsg = s;
        if (enabled)
            logMsg = formatMessage (s, args);

        return (enabled && logMsg != null)
                ? android.util.Log.i (aTag, getThreadTag ().concat (logMsg))
                : 0;
    }
    
    /**
     * Arguments are applied only when at least one is given, so a plain message containing a lone
     * % passes through unchanged instead of making String.format throw.
     */
    private static String formatMessage (String aFormatString, Object[] args)
    {
        String result = aFormatString;
        
        if (args.length > 0 && aFormatString != null)
        {
            result = String.format (aFormatString, args);
        }

        return result;
    }
    
    /**
     * Each call installs a fresh Properties, so a failed load leaves it empty, not null. Any
     * failure, including a null path, is printed and reported as false, and the stream is closed
     * in finally whether or not loading worked.
     */
    private boolean loadProperties (String path)
    {
        boolean success = false;
        properties = new Properties ();
        FileInputStream fis = null;

        try 
        {
            fis = new FileInputStream (path);
            properties.load(fis);
            success = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace ();
        }
        finally 
        {
            if (fis != null)
            {
                try 
                {
                    fis.close ();
                } 
                catch (Exception e) 
                {
                    e.printStackTrace ();
                }
            }
        }
        
        return success;
    }

    @Override
    public final boolean isEnabled ()
    {
        return enabled;
    }    
    

    @Override
    @TargetApi (4)
    public final void start (BundleContext context)
    {
        Context androidContext =
            (Context) context.getService (Context.class.getName ());

        int appFlags = androidContext.getApplicationInfo().flags;
        // FLAG_DEBUGGABLE in the app's flags turns logging on outright, with no file lookup.
        boolean debug = ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (debug)
            enabled = true;
        else 
        {
            String customerName = context.getProperty ("customer");
            // With customer "x", the file looked for is x-debug.properties at the root of external
            // storage.
            String filename = customerName + "-debug.properties";
            String path = null;
            
            // When storage isn't mounted, path stays null, loadProperties fails, and enabled stays
            // false.
            if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()))
                path = new StringBuilder ()
                    .append (Environment.getExternalStorageDirectory ().toString ())
                    .append ("/")
                    .append (filename)
                    .toString ();
            
            // Boolean.valueOf accepts "true" in any letter case; a missing key gives null and so
            // false.
            if (loadProperties (path))
                enabled =
                    Boolean.valueOf (properties != null ?
                        properties.getProperty ("log.to.logcat") : null);
        }
        
        // Makes this started, configured object the one getInstance returns from now on.
        instance = this;


    }

    @Override
    public final void stop (BundleContext context)
    {
    }

}
