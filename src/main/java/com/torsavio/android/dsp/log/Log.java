/*
 * Declares tagged logging calls at four levels plus exception logging, each taking a format string
 * with arguments and returning an int.
 */
package com.torsavio.android.dsp.log;

public interface Log {
    public int logException(String aTag, String s, Throwable e, Object...args);
    public boolean isEnabled();
    public int  logDebug(String aTag, String s, Object...args);
    public int logError(String aTag, String s, Object...args);
    public int logVerbose(String aTag, String s, Object...args);
    public int logInfo(String aTag, String s, Object...args);

}
