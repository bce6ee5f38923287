/*
 * Downloads, caches and reloads the SNC, carrier and client configuration files behind one shared
 * SncConfiguration, and tells registered listeners when it changes. A global download fetches the
 * "default" SNC config, compares its version with the stored global version, and then fetches the
 * carrier file it names and, if one is named, the client config. A per-opco refresh does the same
 * against the stored location uri and the stored config version. Each file is fetched either
 * anonymously over HTTP or, with the local.snc.config debug flag, from a local file. It is
 * buffered into a token list, written to its storage path with one storage-fallback retry, and
 * parsed back from disk. loadCachedConfigs2 rebuilds the in-memory configuration from those files,
 * so a download must be on disk before that reload runs.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.transport.http.HttpRequest;
import com.bridato.syncdrive.android.model.transport.http.HttpRequestData;
import com.bridato.syncdrive.android.model.transport.http.HttpRequestDataFactory;
import com.bridato.syncdrive.android.model.transport.http.HttpResponseData;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfig;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class ApiConfigUpdater {

    /**
     * Log tag for every log call, also passed to the storage reset and storage fallback calls.
     */
    private static final String TAG = "ApiConfigUpdater";

    /** Which configuration files a change came from. */
    public enum ConfigChangedType {
        /**
         * CARRIER is sent when only the carrier list is loaded from cache, CLIENT after the global
         * download applies a fresh client config, and CARRIER_AND_CLIENT after a full cache load
         * or an opco refresh applies one.
         */
        CARRIER, CLIENT, CARRIER_AND_CLIENT
    }

    /**
     * Called synchronously on the thread that changed the configuration while the listener list is
     * locked, so a callback should return quickly and must not register further listeners.
     */
    public interface SncConfigurationChangeListener {
        void onConfigChanged(ConfigChangedType configChangedType);
    }

    private final PreferenceManager preferenceManager;
    private final Context context;
    /**
     * Guarded by its own monitor in addChangeListener and notifyListeners, not by the instance
     * lock that the synchronized download methods take.
     */
    private final List<SncConfigurationChangeListener> listeners;
    private final HttpRequest httpRequest;
    private final HttpRequestDataFactory requestDataFactory;
    /**
     * Created once in the constructor; it holds the carrier list and index, the parsed SncConfig,
     * the last and current opco, and the initialized flag that the reload logic tests.
     */
    private final SncConfiguration sncConfiguration;
    private final CustomFileInputStreamFactory fileInputStreamFactory;
    private final FileFactory fileFactory;
    /**
     * Debug properties can override the SNC config url and the stored config version, and can
     * switch every download to a local file.
     */
    private final DebugProperties debugProperties;
    private final Log log;
    /**
     * Each download and each cache load asks the provider for a Config to parse into.
     */
    private final Provider<Config> configProvider;
    private final DataStorage dataStorage;
    private final Converter converter;

    /**
     * Base url for the default SNC config, set by setSncConfigUrl; getSncConfigUrl lets the
     * sncconfig.url debug property take precedence.
     */
    private String sncConfigUrl;
    /**
     * Re-entrancy guard for reloadConfigIfNeeded, set before and cleared after its single
     * loadCachedConfigs2 call.
     */
    private boolean reloadingConfig = false;
    /**
     * Set when a per-opco refresh starts and never cleared afterwards; isConfigRefreshed reports
     * it.
     */
    private boolean configRefreshed = false;
    /**
     * Query parameter name added to every non-default SNC config request.
     */
    private final String apiConfigVersionParamName = "version";

    /**
     * preferenceEndPoint is used only to hand its preferences to the new SncConfiguration and is
     * not kept as a field.
     */
    @Inject
    public ApiConfigUpdater(Log log,
                            Context context,
                            Provider<Config> configProvider,
                            Converter converter,
                            HttpRequest httpRequest,
                            HttpRequestDataFactory requestDataFactory,
                            DataStorage dataStorage,
                            FileFactory fileFactory,
                            CustomFileInputStreamFactory fileInputStreamFactory,
                            PreferenceManager preferencesManager,
                            PreferencesEndPoint preferenceEndPoint,
                            DebugProperties debugProperties) {
        listeners = new ArrayList<>();
        this.log = log;
        this.context = context;
        this.configProvider = configProvider;
        this.converter = converter;
        this.httpRequest = httpRequest;
        this.requestDataFactory = requestDataFactory;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.fileInputStreamFactory = fileInputStreamFactory;
        this.preferenceManager = preferencesManager;
        this.debugProperties = debugProperties;
        this.sncConfiguration = new SncConfiguration(this.log, preferenceEndPoint.getPreferences()
                , 20480L, 168L,
                "480",
                "default");
    }

    /**
     * Runs a full cache load only when the configuration is not initialized and no reload is
     * already under way, returning what loadCachedConfigs2 returns, or false when skipped. A
     * listener that calls reloadConfig while being notified during that load is skipped by the
     * guard instead of starting a nested load.
     */
    private boolean reloadConfigIfNeeded() {
        boolean result = false;
        if (!sncConfiguration.isConfigInitialized() && !reloadingConfig) {
            reloadingConfig = true;
            log.debug(TAG, "> reloading Config");
            // false requests carrier plus client data, and a load that completes marks the
            // configuration initialized.
            result = loadCachedConfigs2(false);
            reloadingConfig = false;
        }

        return result;
    }

    /**
     * Marks the configuration as not initialized and reloads the cached configs.
     *
     * @return true if the cached configs were loaded and listeners notified, else false
     */
    public final boolean reloadConfig() {
        // Clearing the flag first forces reloadConfigIfNeeded past its initialized check, so a
        // reload runs unless one is already in progress.
        sncConfiguration.setConfigInitialized(false);
        boolean result = reloadConfigIfNeeded();
        return result;
    }

    /**
     * Fetches the default SNC config. When checkVersion is false or the fetched version is higher
     * than the stored global version, it downloads the carrier file the config names, loads the
     * carriers, applies any named client config and stores the new version. It returns the carrier
     * at the current index, or the first carrier when the index is -1. With no download it reloads
     * cached carriers and returns the indexed carrier, or the first one.
     */
    public final synchronized CarrierDetails downloadGlobalConfig3(final boolean checkVersion) throws ModelException {

        log.debug(TAG, "downloadGlobalConfig(checkVersion=%b)", checkVersion);
        SncConfig sncConfig = downloadSncConfig("default");
        // downloadSncConfig returns null only when the written file fails to parse or is invalid;
        // network and storage errors throw ModelException, so this second attempt covers only the
        // null case.
        if (sncConfig == null) {
            log.debug(TAG, "[downloadGlobalConfig] try one more time after reset of UA");
            sncConfig = downloadSncConfig("default");
        }

        if (sncConfig == null) {
            log.debug(TAG, "downloadGlobalConfig(checkVersion=%b): SNC config is null", checkVersion);
            throw new ModelException("err_illegalargument", "[downloadGlobalConfig] SNC config is null");
        }

        int currentVersion = preferenceManager.getGlobalConfigVersion();
        int newVersion = Converter.toInt(sncConfig.getVersion());

        // Example: stored version 3 and downloaded "4" give 4 > 3 and a download; a downloaded "3"
        // with checkVersion true keeps the cached data instead.
        boolean download = !checkVersion || newVersion > currentVersion;

        CarrierDetails globalConfig = null;

        if (download) {

            log.debug(TAG, "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : download attempt",
                    checkVersion, currentVersion, newVersion);

            // The carrier file is written to the SNC-config file path, which isCarrierFileCached
            // and loadCachedConfigs2 later read.
            Config carrFile = downloadCarrierFile(sncConfig.getCarriers(), dataStorage.getFileSncConfig());

            // A null or empty carrier list aborts with ModelException before the version is
            // stored, so the next versioned call tries again.
            if (carrFile != null && carrFile.getCarrierDetailsList() != null && carrFile.getCarrierDetailsList().size() > 0) {
                sncConfiguration.setCarrierList(carrFile.getCarrierDetailsList());

                // Re-reads the carriers from the file just written and notifies listeners with
                // CARRIER; when it completes it also leaves the initialized flag false, so a later
                // reloadConfigIfNeeded performs a full load.
                loadCachedConfigs2(true);
                // the client config that the SNC config names (app id, service addresses), which
                // the sign-in needs before any opco's config can be fetched from a location uri
                if (!TextUtils.isEmpty(sncConfig.getHandsetConfig())) {
                    Config config = downloadClientConfigFile(sncConfig.getHandsetConfig(), dataStorage.getFileConfig());
                    if (config != null) {
                        // Applied to SncConfiguration with the fixed video/mp4 argument, after
                        // which listeners receive CLIENT.
                        applyCarrierConfig(config, ConfigChangedType.CLIENT);
                    }
                }

                // An index of -1 returns the first carrier of the fresh file; any other index goes
                // through getGlobalConfig, which yields null when the index is out of range.
                if (sncConfiguration.getCarrierIndex() == -1) {
                    globalConfig = carrFile.getCarrierDetailsList().get(0);
                } else {
                    globalConfig = getGlobalConfig();
                }
                // The version is stored only after the carriers were parsed and loaded, so a
                // failed download is retried on the next versioned call.
                preferenceManager.setGlobalConfigVersion(newVersion);
                log.debug(TAG, "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : downloaded successfully",
                        checkVersion, currentVersion, newVersion);
            } else {
                log.debug(TAG, "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : download failed",
                        checkVersion, currentVersion, newVersion);
                throw new ModelException("err_illegalargument", "[downloadGlobalConfig] No carrier found in response");
            }
        } else {

            // No newer version: the carriers come from the cache file, and the result falls back
            // to the first carrier when the stored index is out of range.
            loadCachedConfigs2(true);

            globalConfig = getGlobalOrDefaultConfig();
            log.debug(TAG, "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : returning existing config: result non-null: %b",
                    checkVersion, currentVersion, newVersion, globalConfig != null);
        }

        return globalConfig;
    }

    /**
     * Returns the carrier at the stored index, or the first carrier when that lookup throws. It
     * returns null only when the list is null or empty. Example: a 3-item list with index 5 or -1
     * returns item 0.
     */
    private CarrierDetails getGlobalOrDefaultConfig() {
        CarrierDetails carrierDetails = null;
        List<CarrierDetails> carrierDetailsList = sncConfiguration.getCarrierList();
        log.debug(TAG, "getGlobalOrDefaultConfig: carrierList is not null=%b,  carrierList.size=%d, carrierIndex=%d",
                carrierDetailsList != null, carrierDetailsList != null ? carrierDetailsList.size() : 0, sncConfiguration.getCarrierIndex());
        if (carrierDetailsList != null && carrierDetailsList.size() > 0) {
            try {
                carrierDetails = carrierDetailsList.get(sncConfiguration.getCarrierIndex());
            } catch (Exception e) {
                e.printStackTrace();
                carrierDetails = carrierDetailsList.get(0);
                log.debug(TAG, "getGlobalOrDefaultConfig: Returning first item. carrierList is not null=%b,  carrierList.size=%d, carrierIndex=%d",
                        carrierDetailsList != null, carrierDetailsList != null ? carrierDetailsList.size() : 0, sncConfiguration.getCarrierIndex());

            }
        }
        return carrierDetails;
    }

    /**
     * Unconditional global download: the version check is skipped, so the files are always fetched
     * and the stored global version is overwritten.
     */
    public final synchronized CarrierDetails downloadGlobalConfig2() throws ModelException {
        return downloadGlobalConfig3(false);
    }

    /**
     * Refreshes the manager's opco without forcing, so files are replaced only when the server
     * version is higher than the stored one.
     */
    public final synchronized void refreshConfig4(ApiConfigManager mApiConfigManager) throws ModelException {
        refreshConfig3(mApiConfigManager, mApiConfigManager.getOpco(), false);
    }

    /**
     * forceUpdate true replaces the files whatever version the server reports.
     */
    public final synchronized void refreshConfig2(ApiConfigManager mApiConfigManager, boolean forceUpdate) throws ModelException {
        refreshConfig3(mApiConfigManager, mApiConfigManager.getOpco(), forceUpdate);
    }
    /**
     * Per-opco refresh in two phases. First it makes sure a carrier cache exists, logging failures
     * without throwing. Then it fetches the opco's SNC config and, when forced or newer, applies
     * it, downloads and applies the client config, broadcasts a change and stores the version.
     * Errors in the second phase are logged and rethrown, skipping the final preference update and
     * reload.
     */
    private synchronized void refreshConfig3(ApiConfigManager mApiConfigManager,String opco, boolean forceUpdate) throws ModelException {
        log.debug(TAG, "> refreshConfig()");

        // only a specific opco's local config can be refreshed here
        if (TextUtils.isEmpty(opco) || "default".equals(opco)) {
            throw new ModelException("err_illegalargument", String.format("Invalid OpCo (%s) - Can not download local config", opco));
        }

        // Set before any download, so it stays true even when the refresh later throws.
        configRefreshed = true;

        try {
            // A client config file that does not exist resets the stored version to 0, so any
            // positive server version counts as newer and the file is fetched again.
            File cfg = fileFactory.create(dataStorage.getFileConfig());
            if (!cfg.exists()) {
                // reset current version of config
                preferenceManager.setConfigVersion(0);
            }
            // Without a carrier cache the global config is downloaded first; a ModelException
            // there is only logged so the opco refresh can still go ahead.
            if (!isCarrierFileCached()) {
                downloadGlobalConfig2();
            }
        } catch (ModelException e) {
            log.debug(TAG, "[refreshConfig] %s", e.getMessage());
        }

        try {
            // the value from preference serves as a default value that can be overriden by debug property
            int currentVersion = debugProperties.getInt("force.config.update.with.version", preferenceManager.getConfigVersion());
            SncConfig sncConfig = downloadSncConfig(opco);
            log.debug(TAG, "[refreshConfig] WTF");
            // As in the global download, only a null result from an invalid or unparsable file is
            // retried; thrown errors are not.
            if (sncConfig == null) {
                log.debug(TAG, "[refreshConfig] try one more time after reset of UA");
                sncConfig = downloadSncConfig(opco);
            }
            // A null result after the retry updates nothing, but it is not an error, so the
            // preference update and cache reload below still run.
            if (sncConfig != null) {
                int newVersion = Converter.toInt(sncConfig.getVersion());
                log.debug(TAG, "[refreshConfig] retrieved sncconfig latest version: %d, current version: %d",
                        newVersion, currentVersion);

                // Example: current 5 and server 5 without force leave the files alone; server 6,
                // or force with any version, replaces them.
                boolean dconf = forceUpdate || newVersion > currentVersion;
                if (dconf) {
                    log.debug(TAG, "[refreshConfig] updating files dconf=%b", dconf);

                    // The new SNC config is stored in the configuration before the client
                    // download, so it is already in place if that download throws.
                    sncConfiguration.setSncConfig(sncConfig);
                    // skip the client config download when no handset config url is set
                    if (!TextUtils.isEmpty(sncConfiguration.getSncConfig().getHandsetConfig())) {
                        Config config = downloadClientConfigFile(sncConfig.getHandsetConfig(), dataStorage.getFileConfig());
                        if (config != null) {
                            applyCarrierConfig(config, ConfigChangedType.CARRIER_AND_CLIENT);
                        }
                    } else {
                        // When the SNC config names no client config, the manager is left to
                        // decide what happens.
                        mApiConfigManager.handleMissingHandsetConfig();
                    }

                    // Broadcast on every update path that reaches this point, whether or not a
                    // client config was downloaded.
                    Intent configChanged = new Intent("com.bridato.syncdrive.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");
                    context.sendBroadcast(configChanged);

                    // Stored last, so a failure above throws before the version moves and the next
                    // refresh retries.
                    preferenceManager.setConfigVersion(newVersion);
                } else {
                    log.debug(TAG, "[refreshConfig] no change");
                }
            }
        } catch (ModelException e) {
            log.debug(TAG, "[refreshConfig] %s", e.getMessage());
            throw e;
        }
        // Reached only when the second phase did not throw.
        preferenceManager.onConfigRefreshed();

        // The full reload reads the SNC config file that downloadSncConfig just wrote for this
        // opco, together with the carrier and client files, and marks the configuration
        // initialized when it completes.
        loadCachedConfigs2(false);
        log.debug(TAG, "< refreshConfig() mConfigInitalized= %b", sncConfiguration.isConfigInitialized());
    }

    /**
     * @param opco - target opco we should change to or keep current
     *             * @return - true if opco has been changed (new value != current value)
     *             * if opco has been changed, new configuration is downloaded
     * @throws ModelException in case of any error
     */
    public final boolean refreshConfigIfNeeded(ApiConfigManager mApiConfigManager,String opco) throws ModelException {
        // opco must not be null, because equals is called on it.
        boolean result;
        log.debug(TAG, "refreshConfigIfNeeded: opco=%s, lastOpco=%s", opco, sncConfiguration.getLastOpco());
        result = !opco.equals(sncConfiguration.getLastOpco());
        if (result) {
            log.debug(TAG, "refreshConfigIfNeeded: opco change detected; calling refreshConfig");
            // Forced, since the opco changed, even if the server version equals the one stored for
            // the previous opco.
            refreshConfig3(mApiConfigManager,opco, true);  // refresh SNC config
            log.debug(TAG, "refreshConfigIfNeeded: reloading api config after refreshConfig");
            // refreshConfig3 has already run a full reload; clearing the flag makes the next line
            // load the cache once more unless a reload is in progress.
            sncConfiguration.setConfigInitialized(false);
            reloadConfigIfNeeded(); // reload api config, downloaded in refresh, so config from respective opco gets read

            // lastOpco changes only after both steps succeed, so a refresh that throws leaves it
            // as it was and the next call sees the change again.
            sncConfiguration.setLastOpco(opco);
        } else {
            log.debug(TAG, "refreshConfigIfNeeded: no opco change");
        }
        return result;
    }

    public final boolean isConfigRefreshed() {
        return configRefreshed;
    }

    /**
     * Returns the shared live object itself, so callers observe later reloads and refreshes.
     */
    public final SncConfiguration getSncConfiguration() {
        return sncConfiguration;
    }

    /**
     * Returns the parsed SNC config for opco, or null when the written file fails to parse or is
     * invalid, in which case the file is deleted. I/O, HTTP status and storage errors throw
     * ModelException. The default opco is fetched from getSncConfigUrl, and any other opco from
     * the stored location uri, with the opco appended as the last path segment.
     */
    private SncConfig downloadSncConfig(String opco) throws ModelException {
        String sncConfigPath = dataStorage.getInternalSncConfig();
        // A path that is empty, contains the text null, or is only the bare file name under the
        // root causes the config and cache paths to be reset before use.
        if (TextUtils.isEmpty(sncConfigPath) || sncConfigPath.contains("null") ||
                String.format("/%s", "sncconfig").equals(sncConfigPath)) {
            log.debug(TAG, "ensurePathsAreSetup: Wrong snc config path detected: %s", sncConfigPath);
            dataStorage.resetConfigAndCachePaths(TAG, false, sncConfiguration.getStoragePreference());
        }

        log.debug(TAG, "> downloadSNCConfigFile (meaning SncConfig)");

        // construct url
        String url = null;
        if ("default".equals(opco)) {
            url = getSncConfigUrl();
        } else {
            url = getLocationUri();
            if (TextUtils.isEmpty(url)) {
                throw new ModelException("err_url",
                        "Can not download local SNC config: NabUtil.SNC_LOCATION_URI is empty");
            }
        }

        // Example: a base ending in cfg becomes cfg/ and then cfg/default for the default opco.
        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        url += opco;
        log.debug("downloadSNCConfigFile: url: ", url);

        // Used as the result in the local branch; the HTTP branch replaces it with a fresh
        // instance before parsing.
        SncConfig tempSncConfig = new SncConfig(log);

        /*
         * local testing support.
         */
        if (debugProperties.getBoolean("local.snc.config", false)) {
            try {
                ArrayList tokens = new ArrayList<>();
                // The stream is first buffered into tokens so that the same data can be written a
                // second time after a storage fallback.
                int response = dataStorage.saveStreamToArrayList(fileInputStreamFactory.create(fileFactory.create(toCacheFileName(url))), tokens);
                try {
                    dataStorage.saveArrayListToFile(tokens, dataStorage.getInternalSncConfig(), response);
                }catch(FallbackException fex){
                    fex.printStackTrace();
                    log.warn(TAG, "FallbackException caught 1");
                    // One fallback to other storage followed by one more write; a second failure
                    // becomes a no-space ModelException.
                    dataStorage.storageFallBack(TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getStoragePreference());
                    try{
                        dataStorage.saveArrayListToFile(tokens, dataStorage.getInternalSncConfig(), response);
                    }catch(FallbackException fex2){
                        log.debug(TAG, "------- FallbackException 2 pre - we will show a warning screen now");
                        fex2.printStackTrace();
                        log.debug(TAG, "------- FallbackException 2 after print");
                        log.error(TAG, "FallbackException caught 2, throwing ModelException");
                        throw new ModelException("err_no_space_on_device");
                    }
                }

                // The returned object is parsed from the written file, so it matches the cached
                // copy; an invalid or unparsable file is deleted so a later cache load does not
                // read it.
                if (!tempSncConfig.parseConfig(dataStorage.getFileInputStream(dataStorage.getInternalSncConfig())) || !tempSncConfig.isValid()) {
                    fileFactory.create(dataStorage.getInternalSncConfig()).delete();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                fileFactory.create(dataStorage.getInternalSncConfig()).delete();
                return null;
            }
        } else {
            // http request

            HttpRequestData requestData = requestDataFactory.create(url);
            // a specific opco's snc config request carries the version param
            if (!"default".equals(opco)) {
                requestData.addParameter(apiConfigVersionParamName, Integer.valueOf(0));
            }

            // Config requests are sent anonymously, without Authorization or Accept-encoding
            // headers.
            httpRequest.setAnonymous(true);

            requestData.removeHeader("Authorization");
            requestData.removeHeader("Accept-encoding");

            log.debug(TAG, "------- requesting sncconfig using GET -------");

            HttpResponseData response = null;
            try {
                response = httpRequest.get(requestData);
                log.debug(TAG, "------- response with sncconfig returned -------");

                CustomFileInputStream cache = null;
                try {
                    int responseCode = response.getStatusCode();
                    // Any status other than 200 throws a ModelException carrying the server's
                    // status code and message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        log.debug(TAG, "------- response with sncconfig returned - HTTP_CODE_OK -------");
                    } else {
                        httpRequest.release(response);
                        throw new ModelException(response.getStatusCode(), response.getStatusMessage());
                    }

                    ArrayList tokens = new ArrayList<>();
                    int tempResponse = dataStorage.saveStreamToArrayList(response.getInputStream(), tokens);
                    try {
                        dataStorage.saveArrayListToFile(tokens, dataStorage.getInternalSncConfig(), tempResponse);
                    }catch(FallbackException fex){
                        fex.printStackTrace();
                        log.warn(TAG, "FallbackException caught 1");
                        dataStorage.storageFallBack(TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getStoragePreference());
                        try{
                            dataStorage.saveArrayListToFile(tokens, dataStorage.getInternalSncConfig(), tempResponse);
                        }catch(FallbackException fex2){
                            log.debug(TAG, "------- FallbackException 2 pre - we will show a warning screen now");
                            fex2.printStackTrace();
                            log.debug(TAG, "------- FallbackException 2 after print");
                            log.error(TAG, "FallbackException caught 2, throwing ModelException");
                            throw new ModelException("err_no_space_on_device");
                        }
                    }
                    // Opened only after the write succeeded, and closed quietly in the finally
                    // block together with the response release.
                    cache = dataStorage.getFileInputStream(dataStorage.getInternalSncConfig());

                    tempSncConfig = new SncConfig(log);
                    if (!tempSncConfig.parseConfig(cache) || !tempSncConfig.isValid()) {
                        new File(dataStorage.getInternalSncConfig()).delete();
                        return null;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ModelException("err_io", e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    new File(dataStorage.getInternalSncConfig()).delete();
                    return null;
                } finally {
                    httpRequest.release(response);
                    IOUtils.closeQuietly(cache);
                }
            } catch (IOException e) {
                e.printStackTrace();
                log.error(TAG, "IOException caught when performing 'get', throwing ModelException");
                throw new ModelException("err_io", e.getMessage(), e);
            }
        }

        log.debug(TAG, "< downloadSNCConfigFile (meaning SncConfig)");

        return tempSncConfig;
    }

    /**
     * Builds a debug property key by replacing each slash, colon and dot in the url with an
     * underscore, and returns that property's value as the local file path. Example: a/b.xml
     * becomes the key a_b_xml.
     */
    private String toCacheFileName(String projectName) {
        return debugProperties.getString(projectName.replaceAll("[/:\\.]", "_"));
    }

    /**
     * Copies url to dest, either over HTTP or from the local debug file, using the same
     * buffer-then-write steps and single storage-fallback retry as the SNC config download; it
     * does not parse the result.
     */
    private void downloadFile(String url, String dest) throws ModelException {
        log.debug(TAG, "> downloadFile");

        /*
         * local testing support.
         */
        if (debugProperties.getBoolean("local.snc.config", false)) {
            try {
                ArrayList tokens = new ArrayList<>();
                int response = dataStorage.saveStreamToArrayList(fileInputStreamFactory.create(fileFactory.create(toCacheFileName(url))), tokens);
                try{
                    dataStorage.saveArrayListToFile(tokens, dest, response);
                }catch(FallbackException fex){
                    fex.printStackTrace();
                    log.warn(TAG, "FallbackException caught 1");
                    dataStorage.storageFallBack(TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getStoragePreference());
                    try{
                        dataStorage.saveArrayListToFile(tokens, dest, response);
                    }catch(FallbackException fex2){
                        log.debug(TAG, "------- downloadFile FallbackException 2");
                        fex2.printStackTrace();
                        throw new ModelException("err_no_space_on_device");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                log.error(TAG, "IOException caught, throwing ModelException");
                throw new ModelException("err_io", e.getMessage(), e);
            }
        } else {
            HttpRequestData requestData = requestDataFactory.create(url);

            httpRequest.setAnonymous(true);
            requestData.removeHeader("Authorization");
            requestData.removeHeader("Accept-encoding");

            log.debug(TAG, "------ requesting: %s", url);
            HttpResponseData response = null;
            try {
                response = httpRequest.get(requestData);
                int responseCode = response.getStatusCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    log.debug(TAG, "------ response returned - HTTP_CODE_OK ------");
                } else {
                    httpRequest.release(response);
                    // A non-200 status throws a ModelException carrying only the status code.
                    throw new ModelException(responseCode);
                }

                ArrayList tokens = new ArrayList<>();
                int tempResponse = dataStorage.saveStreamToArrayList(response.getInputStream(), tokens);
                try{
                    dataStorage.saveArrayListToFile(tokens, dest, tempResponse);
                }catch(FallbackException fex){
                    fex.printStackTrace();
                    log.warn(TAG, "FallbackException caught 1");
                    dataStorage.storageFallBack(TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getStoragePreference());
                    try{
                        dataStorage.saveArrayListToFile(tokens, dest, tempResponse);
                    }catch(FallbackException fex2){
                        log.debug(TAG, "------- downloadFile FallbackException 2");
                        fex2.printStackTrace();
                        throw new ModelException("err_no_space_on_device");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                log.error(TAG, "IOException caught, throwing ModelException");
                throw new ModelException("err_io", e.getMessage(), e);
            } finally {
                httpRequest.release(response);
            }
        }

        log.debug(TAG, "< downloadFile");
    }

    /**
     * Downloads to dest and then parses carriers from the SNC-config file path, which the global
     * download also passes as dest. Parse and other failures become ModelException with err_xml or
     * err_generic, so unlike downloadSncConfig this never returns null.
     */
    private Config downloadCarrierFile(String carrierURL, String dest) throws ModelException {
        log.debug(TAG, "downloadCarrierFile");
        CustomFileInputStream cache = null;
        Config carrierFile = configProvider.get();
        try {
            downloadFile(carrierURL, dest);
            cache = dataStorage.getFileInputStream(dataStorage.getFileSncConfig());
            carrierFile.parseCarriers(cache);

        } catch (IOException e) {
            e.printStackTrace();
            log.error(TAG, "IOException caught, throwing ModelException");
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (XmlPullParserException e) {
            log.debug(TAG, "------- XmlPullParserException before");
            e.printStackTrace();
            log.debug(TAG, "------- XmlPullParserException after");
            throw new ModelException("err_xml", e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(TAG, "Exception caught, throwing ModelException");
            throw new ModelException("err_generic", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(cache);
        }

        log.debug(TAG, "< downloadClientConfigurationFile");
        return carrierFile;
    }

    /**
     * Same steps as downloadCarrierFile, but it parses client config from the client-config file
     * path, which both callers pass as dest.
     */
    private Config downloadClientConfigFile(String clientConfigUrl, String dest) throws ModelException {
        CustomFileInputStream cache = null;
        Config clientConfig = configProvider.get();
        try {
            downloadFile(clientConfigUrl, dest);
            cache = dataStorage.getFileInputStream(dataStorage.getFileConfig());
            clientConfig.parseClientConfig(cache);
        } catch (IOException e) {
            e.printStackTrace();
            log.error(TAG, "IOException caught, throwing ModelException");
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (XmlPullParserException e) {
            log.debug(TAG, "------- XmlPullParserException before");
            e.printStackTrace();
            log.debug(TAG, "------- XmlPullParserException after");
            throw new ModelException("err_xml", e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(TAG, "Exception caught, throwing ModelException");
            throw new ModelException("err_generic", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(cache);
        }

        log.debug(TAG, "< downloadClientConfigurationFile");
        return clientConfig;
    }

    /**
     * The sncconfig.url debug property takes precedence, and the field value is its default.
     */
    public final String getSncConfigUrl() {
        return debugProperties.getString("sncconfig.url",
                sncConfigUrl);
    }

    public final void setSncConfigUrl(String url) {
        sncConfigUrl = url;
    }

    /**
     * Read from the private ch_prefs preferences; null when never set or when setLocationUri
     * removed it with an empty value.
     */
    public final String getLocationUri() {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).getString("location.uri", null);
    }

    /**
     * commit writes the change before returning, and an empty or null uri removes the key instead
     * of storing an empty string.
     */
    public final void setLocationUri(String uri) {
        SharedPreferences sharedPref = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);

        if (TextUtils.isEmpty(uri)) {
            // remove the preference if no uri specified
            sharedPref.edit().remove("location.uri").commit();
        } else {
            sharedPref.edit().putString("location.uri", uri).commit();
        }
    }

    /**
     * Same storage rules as setLocationUri, applied to the prev_location.uri key.
     */
    public final void setPrevLocationUri(String uri) {
        SharedPreferences sharedPref = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);

        if (TextUtils.isEmpty(uri)) {
            // remove the preference if no uri specified
            sharedPref.edit().remove("prev_location.uri").commit();
        } else {
            sharedPref.edit().putString("prev_location.uri", uri).commit();
        }
    }

    /**
     * Reads the cached carrier and client configuration files, parses them and applies the configuration.
     *
     * @param carriersRequiredOnly if true, only the data within carrier file is loaded. If false, both carrier and client config.
     */

    public final boolean loadCachedConfigs2(boolean carriersRequiredOnly) {
        log.debug(TAG, "> loadCachedConfigs(carriersRequiredOnly=%b)", carriersRequiredOnly);

        // Becomes the return value, which is true only when the carrier cache existed and was
        // parsed and applied, including the listener notification.
        boolean alreadyNotifyChanges = false;

        CustomFileInputStream configInputStream = null;
        CustomFileInputStream carrierInputStream = null;
        try {
            Config config = configProvider.get();

            // For a full load the client config and the carriers are parsed into the same Config,
            // so applyCarrierConfig receives both at once.
            if (isCarrierFileCached())
            {
                if (!carriersRequiredOnly) {
                    carrierInputStream = dataStorage.getFileInputStream(dataStorage.getFileConfig());
                    config.parseClientConfig(carrierInputStream);
                    carrierInputStream.close();
                }

                configInputStream = dataStorage.getFileInputStream(dataStorage.getFileSncConfig());
                config.parseCarriers(configInputStream);
                configInputStream.close();

                if (!carriersRequiredOnly) {
                    applyCarrierConfig(config, ConfigChangedType.CARRIER_AND_CLIENT);
                } else {
                    sncConfiguration.setCarrierList(config.getCarrierDetailsList());
                    notifyListeners(ConfigChangedType.CARRIER);
                }
                alreadyNotifyChanges = true;

            } else if (dataStorage.getInternalSncConfig() == null) {
                // we end up in FileNotFoundException block
                log.debug(TAG, "loadCachedConfigs(): Carriers data not found, throwing exception");
                throw new FileNotFoundException();
            }

            // A full load also re-reads the cached SNC config file and replaces the
            // configuration's SncConfig with the result.
            if (!carriersRequiredOnly) {
                carrierInputStream = dataStorage.getFileInputStream(dataStorage.getInternalSncConfig());

                SncConfig tempSncConfig = new SncConfig(log);
                tempSncConfig.parseConfig(carrierInputStream);
                carrierInputStream.close();

                sncConfiguration.setSncConfig(tempSncConfig);
            }
            // The current opco is taken from the last opco recorded in the configuration.
            sncConfiguration.setCurrentOpco(sncConfiguration.getLastOpco());

            // Carrier-only loads clear the initialized flag and full loads set it; an exception
            // caught below skips this line, leaving the flag unchanged.
            sncConfiguration.setConfigInitialized(!carriersRequiredOnly);
        } catch (FileNotFoundException e) {
            log.debug(TAG, "loadCachedConfigs()", e, new Object[0]);
        } catch (StreamCorruptedException e) {
            log.debug(TAG, "loadCachedConfigs()", e, new Object[0]);
        } catch (IOException e) {
            log.debug(TAG, "loadCachedConfig\u0441()", e, new Object[0]);
        } catch (SecurityException e) {
            log.debug(TAG, "loadCachedConfigs()", e, new Object[0]);
        } catch (XmlPullParserException e) {
            log.debug(TAG, "loadCachedConfigs()", e, new Object[0]);
        } finally {
            // Closes both streams again in case a parse threw before its explicit close.
            IOUtils.closeQuietly(carrierInputStream);
            IOUtils.closeQuietly(configInputStream);
        }

        log.debug(TAG, "< loadCachedConfigs() ,alreadyNotifyChanges: %b", alreadyNotifyChanges);

        return alreadyNotifyChanges;
    }

    /**
     * Checks only that the carrier file exists, not that it can be parsed.
     */
    public final boolean isCarrierFileCached() {
        File carrierFile = fileFactory.create(dataStorage.getFileSncConfig());
        return carrierFile.exists();
    }

    /**
     * Removes cached client configuration and carrier configuration files.
     */
    public final void deleteCachedFiles() {
        // Deletes the client config, carrier and SNC config files in turn; a SecurityException for
        // one file is printed and the loop moves on to the next.
        for (String fileName : new String[]{dataStorage.getFileConfig(), dataStorage.getFileSncConfig(), dataStorage.getInternalSncConfig()}) {
            File cfg = fileFactory.create(fileName);
            boolean exists = cfg.exists();
            log.debug(TAG, "file: %s exist?: %b", fileName, exists);
            if (exists) {
                try {
                    cfg = fileFactory.create(fileName);
                    cfg.delete();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies config to SncConfiguration with the fixed video/mp4 argument, then notifies
     * listeners of the given change type.
     */
    private void applyCarrierConfig(Config config, ConfigChangedType configChangedType) {
        sncConfiguration.applyConfig(config, "video/mp4");
        notifyListeners(configChangedType);
    }

    /**
     * Listeners run in registration order under the list's lock, so addChangeListener on another
     * thread waits until every callback has returned.
     */
    private void notifyListeners(ConfigChangedType configChangedType) {
        synchronized (listeners) {
            for (SncConfigurationChangeListener listener : listeners) {
                listener.onConfigChanged(configChangedType);
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each change.
     */
    public final void addChangeListener(SncConfigurationChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Unlike getGlobalOrDefaultConfig, an out-of-range index yields null instead of the first
     * carrier. Example: a 2-item list with index -1 returns null.
     */
    public final CarrierDetails getGlobalConfig() {
        CarrierDetails carrierDetails = null;
        List<CarrierDetails> carrierDetailsList = sncConfiguration.getCarrierList();
        log.debug(TAG, "getGlobalConfig: carrierList is not null=%b,  carrierList.size=%d, carrierIndex=%d",
                carrierDetailsList != null, carrierDetailsList != null ? carrierDetailsList.size() : 0, sncConfiguration.getCarrierIndex());
        if (carrierDetailsList != null && carrierDetailsList.size() > 0) {
            try {
                carrierDetails = carrierDetailsList.get(sncConfiguration.getCarrierIndex());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return carrierDetails;
    }
}
