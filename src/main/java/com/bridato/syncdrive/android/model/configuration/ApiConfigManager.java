package com.bridato.syncdrive.android.model.configuration;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfiguration;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's view of its configuration: the feature switches and links of the downloaded client
 * config (a setting named after each switch, e.g. "contacts.enabled"), the carriers and opco, the
 * device values that SyncDrive fills at start, and the application state.
 */
@Singleton
public class ApiConfigManager implements ApiConfigUpdater.SncConfigurationChangeListener {

    /** Told when a downloaded or cached configuration is applied. */
    public interface ApiConfigManagerChangeListener extends ApiConfigUpdater.SncConfigurationChangeListener {
    }

    private static final String TAG = "ApiConfigManager";
    private static float thumbnailAspectRatio = 4f / 3f;

    private final Context context;
    private final Log log;
    private final ApiConfigUpdater apiConfigUpdater;
    private final PreferencesEndPoint preferences;
    private final List<ApiConfigManagerChangeListener> listeners = new ArrayList<>();

    private volatile ApplicationState applicationState = ApplicationState.RUNNING;
    private boolean stopped;
    private boolean appInForeground;
    private Activity currentActivity;
    private int dimensionSize;
    private String deviceDescription;
    private int thumbnailKind;
    private String thumbnailKindName;
    private String deviceProperty;
    private String defaultDeviceProperty;
    private int displayWidth;
    private int displayHeight;
    private String configLabel;
    private String deviceCaption;

    @Inject
    public ApiConfigManager(Context context, Log log, ApiConfigUpdater apiConfigUpdater,
            PreferencesEndPoint preferences) {
        this.context = context;
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
        this.preferences = preferences;
        apiConfigUpdater.addChangeListener(this);
    }

    private SncConfiguration getSncConfiguration() {
        return apiConfigUpdater.getSncConfiguration();
    }

    @Override
    public void onConfigChanged(ApiConfigUpdater.ConfigChangedType configChangedType) {
        List<ApiConfigManagerChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (ApiConfigManagerChangeListener listener : copy) {
            listener.onConfigChanged(configChangedType);
        }
    }

    public void registerChangeListener(ApiConfigManagerChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterChangeListener(ApiConfigManagerChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addConfigChangeListener(ApiConfigManagerChangeListener listener) {
        registerChangeListener(listener);
    }

    public void removeConfigChangeListener(ApiConfigManagerChangeListener listener) {
        unregisterChangeListener(listener);
    }

    /** True until the cached configuration has been loaded in full. */
    public boolean isConfigReloadNeeded() {
        return !getSncConfiguration().isConfigInitialized();
    }

    // Carriers and opco

    public List<CarrierDetails> getCarriers() {
        return getSncConfiguration().getCarrierList();
    }

    /** The carrier of the given opco, or null. */
    public CarrierDetails getCarrierDetails(String opco) {
        List<CarrierDetails> carriers = getCarriers();
        if (carriers != null) {
            for (CarrierDetails carrier : carriers) {
                if (carrier.getOpco().equals(opco)) {
                    return carrier;
                }
            }
        }
        return null;
    }

    /**
     * Chooses the first carrier of the downloaded list and its opco. False when no carrier list
     * was downloaded.
     */
    public boolean setSingleOpco() {
        List<CarrierDetails> carriers = getCarriers();
        if (carriers == null || carriers.isEmpty()) {
            log.debug(TAG, "setSingleOpco: no carriers");
            return false;
        }
        getSncConfiguration().setCarrierIndex(0);
        setOpco(carriers.get(0).getOpco());
        return true;
    }

    public String getOpco() {
        return preferences.getString("opco", "default");
    }

    public void setOpco(String opco) {
        preferences.putString("opco", opco);
    }

    public void setSelectedOpco(String opco) {
        setOpco(opco);
    }

    public void resetOpco() {
        setOpco("default");
    }

    public void setCarrierId(String carrierId) {
        preferences.putString("carrier_id", carrierId);
    }

    public void setCurrentCarrier(String carrier) {
        preferences.putString("current_carrier", carrier);
    }

    public String getLocationUri() {
        return apiConfigUpdater.getLocationUri();
    }

    /** With no client config for the opco, the defaults of every setting stay in force. */
    public void handleMissingHandsetConfig() {
        log.debug(TAG, "no handset config for opco %s: defaults stay", getOpco());
    }

    // Application state

    public ApplicationState getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(ApplicationState state) {
        applicationState = state;
    }

    public boolean isApplicationExiting() {
        return applicationState == ApplicationState.EXITING;
    }

    public boolean isExitRequested() {
        return stopped || isApplicationExiting();
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** The app runs again after a stop. */
    public void start() {
        stopped = false;
        applicationState = ApplicationState.RUNNING;
    }

    public void setAppInForeground(boolean inForeground) {
        appInForeground = inForeground;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    // Device values

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public void setDimensionSize(int dimensionSize) {
        this.dimensionSize = dimensionSize;
    }

    public int getDimensionSize() {
        return dimensionSize;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setThumbnailKind(int thumbnailKind) {
        this.thumbnailKind = thumbnailKind;
    }

    public int getThumbnailKind() {
        return thumbnailKind;
    }

    public void setThumbnailKindName(String thumbnailKindName) {
        this.thumbnailKindName = thumbnailKindName;
    }

    public String getThumbnailKindName() {
        return thumbnailKindName;
    }

    public void setDeviceProperty(String deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    public String getDeviceProperty() {
        return deviceProperty;
    }

    public void setDefaultDeviceProperty(String defaultDeviceProperty) {
        this.defaultDeviceProperty = defaultDeviceProperty;
    }

    public String getDefaultDeviceProperty() {
        return defaultDeviceProperty;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
        if (displayHeight > 0 && displayWidth > 0) {
            thumbnailAspectRatio = Math.max(displayWidth, displayHeight) / (float) Math.min(displayWidth, displayHeight);
        }
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
        setDisplayWidth(displayWidth);
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /** Long side over short side of the display, 4:3 until SyncDrive sets the display size. */
    public static float getThumbnailAspectRatio() {
        return thumbnailAspectRatio;
    }

    public void setConfigLabel(String configLabel) {
        this.configLabel = configLabel;
    }

    public String getConfigLabel() {
        return configLabel;
    }

    public void setDeviceCaption(String deviceCaption) {
        this.deviceCaption = deviceCaption;
    }

    public String getDeviceCaption() {
        return deviceCaption;
    }

    // Values of the client config

    /** The setting named after the resource's entry name, or the resource's own text. */
    public String getString(Context ctx, int resId) {
        return getSncConfiguration().getString(ctx.getResources().getResourceEntryName(resId), ctx.getString(resId));
    }

    public String getStorageConfiguration() {
        return getSncConfiguration().getStoragePreference();
    }

    public String getAppFolderPath() {
        return "/" + getStorageConfiguration();
    }

    /** Largest upload in KB. */
    public long getUploadFileSize() {
        return getSncConfiguration().getLong("upload.file.size", 20480L);
    }

    /** How long the app stays silent after "remind me later", in ms; the setting gives hours. */
    public long getRemindMeLaterPeriod() {
        return getSncConfiguration().getLong("remind.me.later.period", 168L) * 3600000L;
    }

    public int getAlbumArtSize() {
        return (int) getSncConfiguration().getLong("album.art.size", 480L);
    }

    public boolean isContactsEnabled() {
        return getSncConfiguration().getBoolean("contacts.enabled", true);
    }

    public boolean isGalleryEnabled() {
        return getSncConfiguration().getBoolean("gallery.enabled", true);
    }

    public boolean isMusicEnabled() {
        return getSncConfiguration().getBoolean("music.enabled", true);
    }

    public boolean isDocumentsEnabled() {
        return getSncConfiguration().getBoolean("documents.enabled", true);
    }

    public boolean isRepositoryEnabled() {
        return getSncConfiguration().getBoolean("repository.enabled", true);
    }

    public boolean isShareEnabled() {
        return getSncConfiguration().getBoolean("share.enabled", true);
    }

    public boolean isToolsEnabled() {
        return getSncConfiguration().getBoolean("tools.enabled", true);
    }

    public boolean isContactsToolsEnabled() {
        return getSncConfiguration().getBoolean("contacts.tools.enabled", true);
    }

    public boolean isContactsBackupSupported() {
        return getSncConfiguration().getBoolean("contacts.backup.supported", true);
    }

    public boolean isContactsBackupStatusSupported() {
        return getSncConfiguration().getBoolean("contacts.backup.status.supported", true);
    }

    public boolean isContactsSyncSupported() {
        return getSncConfiguration().getBoolean("contacts.sync.supported", true);
    }

    public boolean isProfileEnabled() {
        return getSncConfiguration().getBoolean("profile.enabled", true);
    }

    public boolean isProfileSettingEnabled() {
        return getSncConfiguration().getBoolean("profile.setting.enabled", true);
    }

    public boolean isProfileIntroductionEnabled() {
        return getSncConfiguration().getBoolean("profile.introduction.enabled", true);
    }

    public boolean isBuddiesEnabled() {
        return getSncConfiguration().getBoolean("buddies.enabled", true);
    }

    public boolean isGroupsEnabled() {
        return getSncConfiguration().getBoolean("groups.enabled", true);
    }

    public boolean isFavoritesEnabled() {
        return getSncConfiguration().getBoolean("favorites.enabled", true);
    }

    public boolean isShareInfoUpdateEnabled() {
        return getSncConfiguration().getBoolean("share.info.update.enabled", true);
    }

    public boolean isShareStateUpdateEnabled() {
        return getSncConfiguration().getBoolean("share.state.update.enabled", true);
    }

    public boolean isZeroClickUploadEnabled() {
        return getSncConfiguration().getBoolean("zero.click.upload.enabled", true);
    }

    public boolean isGoogleEndpointEnabled() {
        return getSncConfiguration().getBoolean("google.endpoint.enabled", true);
    }

    public boolean isOrientationChangeEnabled() {
        return getSncConfiguration().getBoolean("orientation.change.enabled", true);
    }

    public boolean isCloudContactsCheckEnabled() {
        return getSncConfiguration().getBoolean("cloud.contacts.check.enabled", true);
    }

    public boolean isContentCheckEnabled() {
        return getSncConfiguration().getBoolean("content.check.enabled", true);
    }

    public boolean isGroupShareEnabled() {
        return getSncConfiguration().getBoolean("group.share.enabled", true);
    }

    public boolean isGroupFeatureEnabled() {
        return getSncConfiguration().getBoolean("group.feature.enabled", true);
    }

    public boolean isFavoritesAlertEnabled() {
        return getSncConfiguration().getBoolean("favorites.alert.enabled", true);
    }

    public boolean isGoogleAccountSelectionEnabled() {
        return getSncConfiguration().getBoolean("google.account.selection.enabled", true);
    }

    public boolean isLimitedMode() {
        return getSncConfiguration().getBoolean("limited.mode", false);
    }

    public boolean isReadOnlyMode() {
        return getSncConfiguration().getBoolean("read.only.mode", false);
    }

    public boolean isTvEnabled() {
        return getSncConfiguration().getBoolean("tv.enabled", false);
    }

    public boolean isTabletFlowEnabled() {
        return getSncConfiguration().getBoolean("tablet.flow.enabled", false);
    }

    public boolean isVaultSyncEnabled() {
        return getSncConfiguration().getBoolean("vault.sync.enabled", false);
    }

    public boolean isAlertsCheckDisabled() {
        return getSncConfiguration().getBoolean("alerts.check.disabled", false);
    }

    public boolean isGoogleReAuthDisabled() {
        return getSncConfiguration().getBoolean("google.re.auth.disabled", false);
    }

    public boolean isMenuDisabled() {
        return getSncConfiguration().getBoolean("menu.disabled", false);
    }

    public boolean isTabMenuDisabled() {
        return getSncConfiguration().getBoolean("tab.menu.disabled", false);
    }

    public boolean isFragmentMenuDisabled() {
        return getSncConfiguration().getBoolean("fragment.menu.disabled", false);
    }

    public boolean isDialogExtraHidden() {
        return getSncConfiguration().getBoolean("dialog.extra.hidden", false);
    }

    /** The lists show the pages that the app keeps in RAM: when set, and while there is no network. */
    public boolean isRamCacheModeEnabled() {
        android.net.NetworkInfo network = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return getSncConfiguration().getBoolean("ram.cache.mode.enabled", false) || network == null
                || !network.isConnected();
    }

    public boolean isContactSyncRequiredForDv() {
        return getSncConfiguration().getBoolean("contact.sync.required.for.dv", false);
    }

    public boolean isCallLogsSyncAllowed() {
        return getSncConfiguration().getBoolean("call.logs.sync.allowed", false);
    }

    public boolean isMessagesSyncAllowed() {
        return getSncConfiguration().getBoolean("messages.sync.allowed", false);
    }

    public boolean isCamera() {
        return getSncConfiguration().getBoolean("camera", false);
    }

    public boolean hideGoogleEndpoint() {
        return getSncConfiguration().getBoolean("hide.google.endpoint", false);
    }

    public boolean useProvisionedMdn() {
        return getSncConfiguration().getBoolean("use.provisioned.mdn", false);
    }

    public boolean skipGoogleBackupSetup() {
        return getSncConfiguration().getBoolean("skip.google.backup.setup", false);
    }

    public boolean getGroupFeatureCheck() {
        return getSncConfiguration().getBoolean("group.feature.check", false);
    }

    public String getUpgradeUrl() {
        return getSncConfiguration().getString("upgrade.url", null);
    }

    public String getNatco() {
        return getSncConfiguration().getString("natco", null);
    }

    public String getPrivacyPolicyUrl() {
        return getSncConfiguration().getString("privacy.policy.url", null);
    }

    public String getTermsAndConditionsUrl() {
        return getSncConfiguration().getString("terms.and.conditions.url", null);
    }

    public String getTermsOfServiceUrl() {
        return getSncConfiguration().getString("terms.of.service.url", null);
    }

    public String getPreviewFolderName() {
        return getSncConfiguration().getString("preview.folder.name", null);
    }

    public String getAppId() {
        return getSncConfiguration().getString("app.id", null);
    }

    /** Base URL of the share service (CS). */
    public String getCsUrl() {
        return getSncConfiguration().getString("cs.url", null);
    }

    /** Base URL of the cloud file store (DV). */
    public String getDvUrl() {
        return getSncConfiguration().getString("dv.url", null);
    }

    /** Base URL of the TV service that pairs a TV with the user's cloud. */
    public String getTvUrl() {
        return getSncConfiguration().getString("tv.url", null);
    }

    // Helpers for the screens and the reset

    private Converter converter;

    /** The converter of dates, durations and sizes for the detail views. */
    public synchronized Converter getConverter() {
        if (converter == null) {
            converter = new Converter();
        }
        return converter;
    }

    /** A missing date, or the 0 date that stands for none. */
    public boolean isEmptyDate(java.util.Date date) {
        return date == null || date.getTime() <= 0;
    }

    /** A SHA-256 hex hash of the subscriber id, so that the raw id is not stored; "" on failure. */
    public String hashSubscriberId(String subscriberId) {
        if (subscriberId == null) {
            return "";
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(subscriberId.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Forgets the account's cached metadata: the chosen carrier and the cached configs. */
    public void clearMetadata() {
        preferences.remove("carrier_id");
        preferences.remove("current_carrier");
        preferences.remove("repository_name");
        resetOpco();
        apiConfigUpdater.deleteCachedFiles();
    }

    /** Names the default repository of the app folder before it is created. */
    public void initRepository() {
        String folder = getAppFolderPath();
        String name = folder == null ? "" : folder.replaceAll("^/+|/+$", "");
        preferences.putString("repository_name", name.length() == 0 ? "default" : name);
    }

    public String getRepositoryName() {
        return preferences.getString("repository_name", "default");
    }

    /** A new login starts without the carrier chosen by the last one. */
    public void resetLoginState() {
        preferences.remove("carrier_id");
        preferences.remove("current_carrier");
    }
}
