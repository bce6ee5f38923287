package com.minonia.dc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libdc.so, the native data-collection uploader that DCHelper reaches through JNI (it
 * can't be had, and its upload endpoint lies inside it). A Robolectric shadow of DCHelper's native
 * methods, used with instrumentedPackages = "com.minonia.dc" (the sandbox then skips
 * System.loadLibrary). It uploads nothing: it keeps what it is given, the client id, delay and
 * logging level, and per table the schema and the rows, for whoever drives the app to read.
 */
@Implements(DCHelper.class)
public class ShadowDCHelper {
    private static final List<String> tables = new ArrayList<String>();
    private static final Map<String, String> schemas = new LinkedHashMap<String, String>();
    private static final Map<String, StringBuilder> data = new LinkedHashMap<String, StringBuilder>();
    private static String filesPath;
    private static String clientId;
    private static int delaySeconds;
    private static int loggingLevel;

    /** Forgets all that was given, as a new process would. */
    public static synchronized void reset() {
        tables.clear();
        schemas.clear();
        data.clear();
        filesPath = null;
        clientId = null;
        delaySeconds = 0;
        loggingLevel = 0;
    }

    public static synchronized String getFilesPath() {
        return filesPath;
    }

    public static synchronized String getClientId() {
        return clientId;
    }

    public static synchronized int getDelaySeconds() {
        return delaySeconds;
    }

    public static synchronized String getSchema(String table) {
        return schemas.get(table);
    }

    /** The rows given for a table, in order; null for a table never added. */
    public static synchronized String getData(String table) {
        StringBuilder rows = data.get(table);
        return rows == null ? null : rows.toString();
    }

    @Implementation
    protected static synchronized int jniInitDC(String path) {
        filesPath = path;
        return 0;
    }

    @Implementation
    protected static synchronized int jniSetClientId(String id) {
        clientId = id;
        return 0;
    }

    @Implementation
    protected static String jniGetVersion() {
        return "stand-in";
    }

    @Implementation
    protected static synchronized int jniSetDelay(int seconds) {
        delaySeconds = seconds;
        return 0;
    }

    @Implementation
    protected static synchronized void jniSetLoggingLevel(int level) {
        loggingLevel = level;
    }

    /** Returns the table's id, the same one for a table added again. */
    @Implementation
    protected static synchronized int jniAddSchema(String schema, String table, String p1, String p2, String p3, int days) {
        if (schema == null || table == null) {
            return -1;
        }
        if (!tables.contains(table)) {
            tables.add(table);
            data.put(table, new StringBuilder());
        }
        schemas.put(table, schema);
        return tables.indexOf(table);
    }

    @Implementation
    protected static synchronized int jniAddData(int schemaId, String rows) {
        if (schemaId < 0 || schemaId >= tables.size()) {
            return -1;
        }
        data.get(tables.get(schemaId)).append(rows);
        return 0;
    }
}
