/*
 * Keeps two kinds of share state: per-share tokens in a disk LRU cache, and a share-info Bundle
 * stored as JSON in shared preferences. getToken2 reads the cached token for a share id and, when
 * it is missing or a new one is forced, asks ShareManager for a first or refreshed token and
 * caches it. The private cache helpers are reached only through the synchronized getToken2 and
 * resetCache, so diskCache is guarded by this object's monitor. Share info is written by the
 * update service, which startUpdateService launches when the configuration enables it, and read
 * back by getShareInfoBundle; both sides lock on the separate lock object.
 */
package com.bridato.syncdrive.android.model.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.thumbnails.DiskLruCache;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

@Singleton
public class ShareStateManager {

    static final String SHARE_INFO_UPDATED = "SHARE_INFO_UPDATED";

    private static final String PREF_KEY_SHARE_INFO = "share_info";

    private static final String SHARE_STATE_MANAGER_LOG_TAG = "ShareStateManager";

    static final String SHARE_STATE_UPDATER_SERVICE_LOG_TAG = SHARE_STATE_MANAGER_LOG_TAG + ".ShareStateUpdateService";

    static final String BUNDLE_KEY_NEW_SHARES_COUNT = "new_shares_count";

    static final String CERT_BYTES = "cert_bytes";

    /**
     * Each cache key holds a single value, read and written at index 0.
     */
    private static final int CACHE_ENTRY_COUNT = 1;

    /**
     * The maximum cache size in bytes, also reported in the initialization log.
     */
    private static final long CACHE_SIZE = 65536;

    /**
     * The status passed to getShareCount2 when the update service asks for the new-shares count.
     */
    static final String NEW_SHARES_COUNT_STATUS = "unviewed";

    private final Log log;

    private final Context context;

    private final ShareManager shareManager;

    private final DataStorage dataStorage;

    private final FileFactory fileFactory;

    private final PreferencesEndPoint preferencesEndPoint;

    private final ApiConfigManager apiConfigManager;

    private final Gson gson = new Gson();

    /**
     * Opened lazily by initCache2, and reopened there if it is null or closed.
     */
    private DiskLruCache diskCache;

    /**
     * Guards the share-info preference for saveShareInfo, getShareInfoBundle and any caller using
     * getLock; it is separate from the monitor that guards the token cache.
     */
    private volatile Object lock = new Object();

    @Inject
    public ShareStateManager(Log log, Context context, ShareManager shareManager, DataStorage dataStorage,
            PreferencesEndPoint preferencesEndPoint, ApiConfigManager apiConfigManager, FileFactory fileFactory) {
        this.log = log;
        this.context = context;
        this.shareManager = shareManager;
        this.dataStorage = dataStorage;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigManager = apiConfigManager;
        this.fileFactory = fileFactory;
    }

    /**
     * Checks the cached token for the given share id and calls an API operation to create a new token if necessary.
     * @param shareId              Share id
     * @param forceNewToken        boolean indicating whether a new token should be retrieved instead of using a
     *                             cached one
     * @return the token
     * @throws ModelException     if a new token could not be obtained
     */
    public final synchronized String getToken2(String shareId, boolean forceNewToken) throws ModelException {
        final String oldToken = getCachedToken2(shareId);

        // With cache "abc" and forceNewToken true: shareToken is null, "abc" is removed, and the
        // share's token is refreshed. With an empty cache, a first token is requested instead.
        String shareToken = forceNewToken ? null : oldToken;
        boolean tokenValid = !TextUtils.isEmpty(shareToken);

        // A cached token that is being replaced is removed before the server call, so if that call
        // throws, the share has no cached token.
        if (!tokenValid) {
            if (!TextUtils.isEmpty(oldToken)) {
                removeTokenFromCache2(shareId);
            }
            if (TextUtils.isEmpty(oldToken)) {
                shareToken = shareManager.getAuthTokenOfShare2(shareId, null, null, null);
            } else {
                shareToken = shareManager.refreshShareTokenOfShare2(shareId);
            }
            // An empty or null result throws, and nothing is written to the cache.
            if (TextUtils.isEmpty(shareToken)) {
                throw new ModelException("err_illegalargument", "ShareManager did not return a token");
            } else {
                log.d(SHARE_STATE_MANAGER_LOG_TAG,
                        "getNewTokenFromShareManager(%s, %s): returning %s", shareId, oldToken, shareToken);
                // The return value is ignored: the token is returned even if it could not be
                // cached.
                storeTokenInCache2(shareId, shareToken);
            }
        }

        log.d(SHARE_STATE_MANAGER_LOG_TAG, "getToken(%s, %b): %s (fromCache==%b)",
                shareId, forceNewToken, shareToken, tokenValid);

        return shareToken;
    }

    /**
     * Returns true when diskCache is open and its directory exists. It opens the cache when
     * diskCache is null or closed; otherwise it only makes sure the folder is there.
     */
    private boolean initCache2() {

        final String cacheLocation = dataStorage.getShareStateCachePath();
        File f = fileFactory.create(cacheLocation);

        boolean cacheInitialized = true;

        if (diskCache == null || diskCache.isClosed()) {
            File cacheFile = fileFactory.create(cacheLocation);

            // Create a directory if it doesn't exist
            if (!f.exists()) {
                // The result of mkdirs is not used; the isDirectory check below decides success.
                f.mkdirs();
                if (!f.isDirectory()) {
                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "Could not create share token cache folder");
                    cacheInitialized = false;
                }
            }

            if (cacheInitialized) {
                try {
                    long cacheInitializationStart = System.currentTimeMillis();
                    // The same path serves as both file arguments, and the open is timed for the
                    // log.
                    diskCache = DiskLruCache.open(cacheFile, f, 4, CACHE_ENTRY_COUNT, CACHE_SIZE);
                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "Share disk cache initialized, took: %dms, size: %dbytes",
                            System.currentTimeMillis() - cacheInitializationStart, CACHE_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "Could not open share token cache");
                    cacheInitialized = false;
                }
            }

        } else {
            // For a cache that is already open, this only recreates the folder when it is missing.
            diskCache.mkdirsIfRequired();
            if (!f.isDirectory()) {
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "Could not create share token cache folder using mkdirsIfRequired()");
                cacheInitialized = false;
            }
        }
        log.d(SHARE_STATE_MANAGER_LOG_TAG, "initCache(%s): %b", cacheLocation, cacheInitialized);
        return cacheInitialized;
    }

    /**
     * Store share token to disk cache
     * @param shareId Share id
     * @param token Share token
     * @return true if the token was successfully cached
     */
    private boolean storeTokenInCache2(String shareId, String token) {

        boolean operationSuccessful = true;

        // An unopenable cache, an empty share id or an empty token stores nothing and returns
        // false.
        if (!initCache2() || TextUtils.isEmpty(shareId) || TextUtils.isEmpty(token)) {
            operationSuccessful = false;
        } else {
            try {
                // read any existing snapshot and close its stream before editing the entry
                DiskLruCache.Snapshot snapshot = diskCache.get(shareId);
                if (snapshot != null) {
                    snapshot.getInputStream(0).close();
                }

                final DiskLruCache.Editor editor = diskCache.edit(shareId);
                if (editor == null) {
                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "storeTokenInCache(%s, %s): failed, editor is null", shareId, token);
                    // A null editor means the entry cannot be edited now; the method returns false
                    // without writing.
                    return false;
                }
                OutputStream os = editor.newOutputStream(0);
                try {
                    // The platform default charset is used here, and getCachedToken2 decodes with
                    // the same default, so the token round-trips.
                    os.write(token.getBytes());
                } catch (IOException e) {
                    IOUtils.closeQuietly(os);
                    // The stream is closed and the error is rethrown to the outer catch, which
                    // returns false.
                    throw e;
                }
                os.close();
                // Commit comes before flush so that the flushed state includes the new entry.
                editor.commit();
                diskCache.flush();
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "storeTokenInCache(%s, %s): success", shareId, token);
            } catch (IOException e) {
                e.printStackTrace();
                operationSuccessful = false;
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "storeTokenInCache(%s, %s): failed, got io exception", shareId, token);
            }
        }
        return operationSuccessful;
    }

    /**
     * Remove a token from the cache
     * @param shareId Share id
     * @return true if the cache was opened and updated without an I/O error
     */
    private boolean removeTokenFromCache2(String shareId) {
        boolean operationSuccessful = true;
        if (initCache2()) {
            try {
                // isRemoved is false when the key had no entry; this still counts as success, and
                // only an I/O error or an unopenable cache returns false.
                boolean isRemoved = diskCache.remove(shareId);
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "removeTokenFromCache(%s): success (isRemoved=%b)", shareId, isRemoved);
            } catch (IOException e) {
                e.printStackTrace();
                operationSuccessful = false;
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "removeTokenFromCache(%s): failed, got io exception", shareId);
            }
        } else {
            operationSuccessful = false;
        }
        return operationSuccessful;
    }

    /**
     * Retrieve the cached version of the share token (if it exists)
     * @param shareId Share id
     * @return the cached token, or null if none could be read
     */
    private String getCachedToken2(String shareId) {
        // Returns null when the cache cannot be opened, the key has no entry, the stream is null
        // or reading fails. An empty stored entry becomes an empty string, which getToken2 treats
        // like a missing token.
        String cachedToken = null;
        InputStream fis = null;
        if (initCache2()) {
            try {
                final DiskLruCache.Snapshot cachedSnapshot = diskCache.get(shareId);
                if (cachedSnapshot != null) {
                    fis = cachedSnapshot.getInputStream(0);
                    if (fis != null) {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        IOUtils.copy(fis, bout);
                        cachedToken = new String(bout.toByteArray());
                        bout.close();
                    } else {
                        log.d(SHARE_STATE_MANAGER_LOG_TAG, "getCachedToken(%s): got null inputstream", shareId);
                    }
                } else {
                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "getCachedToken(%s): no value for key", shareId);
                }
            } catch (IOException e) {
                e.printStackTrace();
                log.d(SHARE_STATE_MANAGER_LOG_TAG, "Could not read token from share token cache");
            } finally {
                // The stream is closed on every path; closeQuietly accepts null when no snapshot
                // was found.
                IOUtils.closeQuietly(fis);
            }
        }
        log.d(SHARE_STATE_MANAGER_LOG_TAG, "getCachedToken(%s): returning %s", shareId, cachedToken);
        return cachedToken;
    }

    /**
     * Starts the service which updates the share info, if enabled by the configuration
     */
    public final void startUpdateService() {
        // Does nothing when the update is disabled; repeated calls while a run is active are
        // ignored by the service itself.
        if (apiConfigManager.isShareStateUpdateEnabled()) {
            final Intent intent = new Intent(context, ShareStateManager$ShareStateUpdateService.class);
            context.startService(intent);
        }
    }

    /**
     * Reads the share info from shared preferences
     * @return Bundle containing the information
     */
    public final Bundle getShareInfoBundle() {
        Bundle shareInfoBundle = null;
        synchronized (lock) {
            // A missing preference leaves the result null.
            final String lastShareInfoJson = preferencesEndPoint.getSharedPreferences().getString(PREF_KEY_SHARE_INFO, null);

            if (lastShareInfoJson != null) {
                try {
                    // The stored layout is two parallel rows, keys then values. For example, a
                    // count of 3 is stored as [["new_shares_count"],[3]], and Gson reads the 3 as
                    // the Double 3.0.
                    final Object[][] keysValuesArray = gson.fromJson(lastShareInfoJson, Object[][].class);
                    if (keysValuesArray != null) {
                        shareInfoBundle = new Bundle();
                        // The key row sets the loop length, so it assumes the value row has at
                        // least as many entries.
                        int arrayLength = keysValuesArray[0].length;
                        for (int i = 0; i < arrayLength; ++i) {
                            final Object key = keysValuesArray[0][i];
                            final Object value = keysValuesArray[1][i];
                            if (key instanceof String) {
                                if (value instanceof String) {
                                    shareInfoBundle.putString((String) key, (String) value);
                                } else if (value instanceof Integer) {
                                    shareInfoBundle.putInt((String) key, (Integer) value);
                                } else if (value instanceof Double) {
                                    // This is the branch that stored numbers take after Gson
                                    // parsing; 3.0 becomes putInt 3, and any fraction is dropped.
                                    shareInfoBundle.putInt((String) key, ((Double) value).intValue());
                                } else if (value instanceof Long) {
                                    shareInfoBundle.putInt((String) key, ((Long) value).intValue());
                                } else if (value instanceof Float) {
                                    shareInfoBundle.putInt((String) key, ((Float) value).intValue());
                                } else if (value instanceof Short) {
                                    shareInfoBundle.putInt((String) key, ((Short) value).intValue());
                                } else if (value instanceof Byte) {
                                    shareInfoBundle.putInt((String) key, ((Byte) value).intValue());
                                } else if (value == null) {
                                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "arrayToBundle: ignoring null value for key %s", key);
                                } else {
                                    log.d(SHARE_STATE_MANAGER_LOG_TAG, "arrayToBundle: Unsupported value: %s", value);
                                }

                            } else if (key == null) {
                                // Null keys, keys that are not strings, null values and
                                // unsupported value types are logged and skipped; the remaining
                                // pairs are still copied.
                                log.d(SHARE_STATE_MANAGER_LOG_TAG, "arrayToBundle: ignoring null key at index %d", i);
                            } else {
                                log.d(SHARE_STATE_MANAGER_LOG_TAG, "arrayToBundle: Unsupported key: %s", key);
                            }
                        }
                        log.d(SHARE_STATE_MANAGER_LOG_TAG, "arrayToBundle returns: %s", shareInfoBundle.toString());
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is logged, and the method returns null.
                    e.printStackTrace();
                }
            }
        }

        return shareInfoBundle;
    }

    /**
     * Saves the share info to shared preferences
     * @param bundle bundle holding the share info key-value pairs
     */
    public final void saveShareInfo(Bundle bundle) {
        // Replaces the whole stored share info and does not merge it with earlier values.
        synchronized (lock) {
            final SharedPreferences.Editor editor = preferencesEndPoint.getSharedPreferences().edit();

            Object[][] keysValuesArray = null;
            log.d(SHARE_STATE_MANAGER_LOG_TAG, "bundleToArray(%s)", bundle.toString());
            final Set<String> keys = bundle.keySet();
            int keySetSize = keys.size();
            // With an empty bundle the array stays null and Gson stores the JSON literal null,
            // which getShareInfoBundle then reads back as a null Bundle.
            if (keySetSize > 0) {
                keysValuesArray = new Object[2][keySetSize];
                int index = 0;
                for (String k : keys) {
                    keysValuesArray[0][index] = k;
                    // Values go in as they are, so types other than strings and numbers are later
                    // skipped by getShareInfoBundle.
                    keysValuesArray[1][index] = bundle.get(k);
                    ++index;
                }

                log.d(SHARE_STATE_MANAGER_LOG_TAG, "bundleToArray(%s) processed %d key-value pairs", bundle, keySetSize);
            }

            editor.putString(PREF_KEY_SHARE_INFO, gson.toJson(keysValuesArray));
            // commit writes synchronously before the lock is released, so a reader that takes the
            // lock afterwards sees the new value.
            editor.commit();
        }
    }

    /**
     * Callers can synchronize on this object to combine several share-info reads and writes into
     * one step with these methods.
     */
    public final Object getLock() {
        return lock;
    }

    /**
     * Deletes the token cache and opens a fresh one
     */
    public final synchronized void resetCache() {
        try {
            if (initCache2()) {
                diskCache.delete();
                // Nulling the field makes the second initCache2 take the open-and-create path
                // instead of the mkdirsIfRequired branch.
                diskCache = null;
                initCache2();
            }
        } catch (IOException e) {
            // An I/O error during delete or reopening is only printed, so the cache may be left
            // unopened until the next initCache2.
            e.printStackTrace();
        }
    }

}
