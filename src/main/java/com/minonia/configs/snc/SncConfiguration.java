package com.minonia.configs.snc;

import android.content.SharedPreferences;

import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration in force: the carrier list, the chosen carrier, the opco, the SNC config and
 * the settings of the client config. The chosen carrier and the last opco survive restarts in
 * the given preferences.
 */
public class SncConfiguration {

    private static final String TAG = "SncConfiguration";
    private final Log log;
    private final SharedPreferences preferences;
    private final Map<String, String> settings = new HashMap<>();
    private final String defaultOpco;
    private List<CarrierDetails> carrierList;
    private SncConfig sncConfig;
    private String currentOpco;
    private boolean configInitialized;

    /**
     * @param uploadFileSize default largest upload in KB, setting "upload.file.size"
     * @param remindMeLaterPeriod default hours before a reminder, setting "remind.me.later.period"
     * @param albumArtSize default album art size, setting "album.art.size"
     * @param defaultOpco opco in force before any carrier is chosen
     */
    public SncConfiguration(Log log, SharedPreferences preferences, long uploadFileSize, long remindMeLaterPeriod,
            String albumArtSize, String defaultOpco) {
        this.log = log;
        this.preferences = preferences;
        this.defaultOpco = defaultOpco;
        settings.put("upload.file.size", String.valueOf(uploadFileSize));
        settings.put("remind.me.later.period", String.valueOf(remindMeLaterPeriod));
        settings.put("album.art.size", albumArtSize);
        currentOpco = getLastOpco();
    }

    /** Takes the carrier list and the client settings that the config holds. */
    public synchronized void applyConfig(Config config, String defaultVideoMimeType) {
        if (config.getCarrierDetailsList() != null) {
            carrierList = config.getCarrierDetailsList();
        }
        settings.putAll(config.getSettings());
        if (!settings.containsKey("video.mime.type")) {
            settings.put("video.mime.type", defaultVideoMimeType);
        }
        log.debug(TAG, "applyConfig: %d settings", settings.size());
    }

    public synchronized String getString(String key, String def) {
        String v = settings.get(key);
        return v == null ? def : v;
    }

    public boolean getBoolean(String key, boolean def) {
        String v = getString(key, null);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    public long getLong(String key, long def) {
        String v = getString(key, null);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public synchronized List<CarrierDetails> getCarrierList() {
        return carrierList;
    }

    public synchronized void setCarrierList(List<CarrierDetails> carrierList) {
        this.carrierList = carrierList;
    }

    /** -1 until a carrier is chosen. */
    public int getCarrierIndex() {
        return preferences.getInt("carrier_index", -1);
    }

    public void setCarrierIndex(int index) {
        preferences.edit().putInt("carrier_index", index).commit();
    }

    public synchronized SncConfig getSncConfig() {
        return sncConfig;
    }

    public synchronized void setSncConfig(SncConfig sncConfig) {
        this.sncConfig = sncConfig;
    }

    /** The public directory under which downloads and caches are kept. */
    public String getStoragePreference() {
        return getString("storage.public.directory", "SyncDrive");
    }

    public String getLastOpco() {
        return preferences.getString("last_opco", defaultOpco);
    }

    public void setLastOpco(String opco) {
        preferences.edit().putString("last_opco", opco).commit();
    }

    public synchronized String getCurrentOpco() {
        return currentOpco;
    }

    public synchronized void setCurrentOpco(String opco) {
        currentOpco = opco;
    }

    public synchronized boolean isConfigInitialized() {
        return configInitialized;
    }

    public synchronized void setConfigInitialized(boolean initialized) {
        configInitialized = initialized;
    }
}
