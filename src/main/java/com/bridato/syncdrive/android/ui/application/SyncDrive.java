/*
 * Application class that wires the injected services together at start-up. It is the model layer's
 * callback target for sync, backup, authentication, locale and transfer events, and turns those
 * events into system notifications or activity launches. onCreate has to run first: it registers
 * receivers, starts the message looper thread and state listeners, configures the API config
 * manager and HTTP client, repairs stuck backup flags, fills the static extension-icon table and
 * installs crash handlers. resetAppData wipes caches, preferences and message-sync state.
 * onTerminate undoes onCreate's registrations. The thumbnail cache manager is shared state, built
 * lazily and released under the instance lock.
 */
package com.bridato.syncdrive.android.ui.application;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.LcidChangeListener;
import com.bridato.syncdrive.android.model.application.MctListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.application.TimeChange;
import com.bridato.syncdrive.android.model.application.TimeChangeReceiver;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.api.exceptions.ApplicationUncaughtExceptionHandler;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudRemoteStorageManager;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService.MediaTransferService;
import com.bridato.syncdrive.android.model.share.ShareStateManager;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$Downloader;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManagerImpl;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCachingConfig;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailRetryHash;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.transport.http.ConnectionClient;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.FileContentMapper;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PictureHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultDatabase;
import com.bridato.syncdrive.android.model.util.sync.mm.MmSyncValueMigrationListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningButtonsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;
import com.bridato.syncdrive.android.ui.nab.ContactSnapshotFoundActivity;
import com.bridato.syncdrive.android.ui.nab.EmptyNabResultHandler;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.ACRAHttpSender;
import com.bridato.syncdrive.android.ui.util.ACRAUtils;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.exceptions.NoSpaceLeftException;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * The listed report fields are the only values included in each crash report that ACRA sends once
 * ACRA.init runs in onCreate.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE, ReportField.PACKAGE_NAME,
                ReportField.USER_CRASH_DATE, ReportField.BUILD, ReportField.DISPLAY, ReportField.AVAILABLE_MEM_SIZE,
                ReportField.USER_APP_START_DATE, ReportField.BRAND, ReportField.TOTAL_MEM_SIZE, ReportField.REPORT_ID,
                ReportField.PHONE_MODEL, ReportField.DEVICE_ID, ReportField.SHARED_PREFERENCES, ReportField.IS_SILENT,
                ReportField.ANDROID_VERSION, ReportField.STACK_TRACE},
        formKey = "")
public class SyncDrive extends InjectedApplicationImpl implements DefaultRepositoryManager, ErrorListener,
        LcidChangeListener, MctListener, NotificationCreator, SyncListener,
        ThumbnailCacheManagerProvider, AuthenticationListener, MmSyncValueMigrationListener {

    // Seeded in onCreate from the injected provider, cleared by releaseThumbnailCache and rebuilt
    // on demand by getThumbnailCacheManager. Those two methods synchronize on this instance, so a
    // release and a rebuild cannot interleave; volatile makes the latest reference visible to
    // other threads.
    private volatile ThumbnailCacheManager thumbnailCacheManager;

    // onCreate starts reading the injected fields below right after super.onCreate, so they must
    // already be populated by then.
    @Inject
    AdHocDownloader mAdHocDownloader;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    ApiConfigUpdater mApiConfigUpdater;
    @Inject
    ApplicationSettingsMigrationHelper mApplicationSettingsMigrationHelper;
    @Inject
    ActivityRuntimeState mActivityRuntimeState;
    // Provider fields like this one are resolved only when get() is called at the point of use, as
    // in resetAppData, onLcidChanged and buildNotificationForId.
    @Inject
    Provider<ActivityStateHandler> mActivityStateHandlerProvider;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    BatteryState mBatteryState;
    @Inject
    Client mClient;
    @Inject
    CloudRemoteStorageManager mCloudRemoteStorageManager;
    @Inject
    ConnectionClient mConnectionClient;
    @Inject
    ConnectivityState mConnectivityState;
    @Inject
    Converter mConverter;
    @Inject
    DateHelper mDateHelper;
    @Inject
    DeviceProperties mDeviceProperties;
    @Inject
    DownloadFileActionFactory mDownloadFileActionFactory;
    @Inject
    DataStorage mDataStorage;
    @Inject
    DebugProperties mDebugProperties;
    @Inject
    DeviceDetails mDeviceDetails;
    @Inject
    DownloadQueue mDownloadQueue;
    @Inject
    ThumbnailCacheManager$Downloader mDownloader;
    @Inject
    FileCacheManager mFileCacheManager;
    @Inject
    FileContentMapper mFileContentMapper;
    // Not final: resetAppData clears this manager and then sets the field to null, and nothing in
    // this class assigns it again.
    @Inject
    GroupDescriptionItemManager mGroupDescriptionItemManager;
    @Inject
    HashtableWrapper mHashtableWrapper;
    @Inject
    IntentActivityManager mIntentActivityManager;
    @Inject
    ListCacheManager mListCacheManager;
    @Inject
    LocalDescriptionFactory mLocalDescriptionFactory;
    @Inject
    LocalMediaScanner mLocalMediaScanner;
    @Inject
    Log mLog;
    @Inject
    MessageLooperThread mMessageLooperThread;
    @Inject
    Provider<NabSyncServiceHandlerFactory> mNabSyncServiceHandlerFactoryProvider;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    NetworkSwitchingDialogs mNetworkSwitchingDialogs;
    // An injected NotificationCreator that resetStuckTransferFlags uses, even though this class
    // implements the same interface itself.
    @Inject
    NotificationCreator mNotificationCreator;
    @Inject
    NotificationUtils mNotificationUtils;
    @Inject
    OfflineModeManager mOfflineModeManager;
    @Inject
    PackageNameHelper mPackageNameHelper;
    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;
    @Inject
    PictureHelper mPicturesHelper;
    @Inject
    Provider<LogOutTaskFactory> mLogOutTaskFactoryProvider;
    @Inject
    Provider<PlayNowHandler> mPlayNowHandlerProvider;
    @Inject
    PlaylistManager mPlaylistManager;
    // The "non-sync" qualifier selects which RepositoryManager binding is injected;
    // createDefaultRepository asks for one only when the default repository is not yet marked as
    // created.
    @Named("non-sync")
    @Inject
    Provider<RepositoryManager> mRepositoryManagerProvider;
    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;
    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;
    @Inject
    ShareStateManager mShareStateManager;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    TelephonyState mTelephonyState;
    // onCreate takes the initial thumbnail cache manager from this provider; after a release,
    // getThumbnailCacheManager builds its own instance instead of asking the provider again.
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    ThumbnailRetryHash mThumbnailRetryHash;
    @Inject
    ThumbnailCachingConfig mThumbnailCachingConfig;
    @Inject
    TimeChange mTimeChange;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    UncaughtExceptionHelper mUncaughtExceptionHelper;
    @Inject
    UploadFileActionFactory mUploadFileActionFactory;
    @Inject
    UploadQueue mUploadQueue;
    @Inject
    UploadStatusActivityUtils mUploadStatusActivityUtils;
    @Inject
    UploadStatusUiUpdater mUploadStatusUiUpdater;
    @Inject
    WarningFactory mWarningFactory;
    @Inject
    WifiConnectionStateListener mWifiConnectionStateListener;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    Resources mResources;
    // The "mm" preferences hold the ACRA installation id written in onCreate, and resetAppData
    // clears them completely.
    @Inject
    @Named("mm")
    SharedPreferences mMessageManagerSharedPreferences;
    // The three message-state stores for MMS, SMS and call records are each cleared by their own
    // helper during resetAppData.
    @Inject
    @Named("mms")
    MessageStateStore mMmsMessageSyncStateStore;
    @Inject
    @Named("sms")
    MessageStateStore mSmsMessageSyncStateStore;
    @Inject
    @Named("call")
    MessageStateStore mCallMessageSyncStateStore;
    @Inject
    VaultDatabase mVaultDatabase;

    // External-storage path of the old contacts cache, computed once when the class is
    // initialized. It is package-visible and static so OldCacheDeleter can pass it straight to
    // cleanDirectory2.
    final static String contactsDirectory = Environment.getExternalStorageDirectory().toString()
            + "/com.vcast.mediamanager/contacts/";

    // Static so getExtensionIcon can be called without an instance. It stays null until onCreate
    // assigns a new ExtensionIconMap, so callers must not look up icons before the application has
    // been created.
    private static HashMap<String, Integer> extensionIcons = null;

    // Kept so onTerminate unregisters the same instance it registered; it is set back to null
    // there, so a second onTerminate skips the unregister.
    private TimeChangeReceiver timeChangeReceiver;

    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        // Must come first, because every step below relies on the injected fields.
        super.onCreate();
        // The sync providers' authorities carry this package, as the sync service sets them.
        Settings.setContentURI(getPackageName());
        Dataclasses.setContentURI(getPackageName());
        new InitializeStaticFieldsTask(this, mLog).execute();
        // Logging is on for debuggable builds, or when the debug property log.to.logcat is true; a
        // missing property counts as false.
        mLog.setEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        || mDebugProperties.getBoolean("log.to.logcat", false)
        );

        // Both migrations run before onCreate reads backup_status, app_version_code and the other
        // stored keys further down.
        mApplicationSettingsMigrationHelper.migrate();
        migrateLegacySyncKeys();

        try {
            // Report no permanent menu key so that the overflow menu is shown
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException when the private field does not exist.
            // That exception, and any access failure, lands in the catch below and is ignored,
            // leaving the device's own menu-key setting in place.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // Register connectivity receivers
        registerReceiver(mWifiConnectionStateListener.getConnectivityReceiver(),
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // All three receivers listen for the same connectivity-change action, each with its own
        // filter; onTerminate unregisters each of them through the application context.
        registerReceiver(mWifiConnectionStateListener.getWifiStateReceiver(),
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(mWifiConnectionStateListener.getNetworkTypeReceiver(),
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Register TimeReceiver
        final IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        // One receiver covers both wall-clock changes and time-zone changes.
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on the application context, which is the same context onTerminate uses to
        // unregister it.
        timeChangeReceiver = new TimeChangeReceiver();
        getApplicationContext().registerReceiver(timeChangeReceiver, timeFilter);

        // The name and priority are set before start(). Priority 2 sits between
        // Thread.MIN_PRIORITY (1) and NORM_PRIORITY (5). onTerminate ends the thread with quit().
        mMessageLooperThread.setName("MLT");
        // Set the thread priority
        mMessageLooperThread.setPriority(2);
        // Spawn the thread.
        mMessageLooperThread.start();
        // The connectivity, telephony and battery listeners started here are each stopped again in
        // onTerminate.
        mConnectivityState.startListening();

        mTelephonyState.startListening();

        // Released again in onTerminate.
        mNetworkSwitchingDialogs.initialize();
        mLog.debug("application.SyncDrive", "onCreate()");

        mTimeChange.initialize();
        // The API config manager gathers device facts here: a dimension size, labels and captions
        // from resources, the thumbnail kind, device properties and the display size. All of them
        // come from resources or the device, so they differ by build and hardware.
        mApiConfigManager.setDimensionSize(getResources().getDimensionPixelSize(R.dimen.config_dimension_size));
        mApiConfigManager.setDeviceDescription(
                getString(R.string.device_description_format, mDeviceDetails.getDeviceLabel()));
        // The resource integer picks a kind by position, and any index at or past the array length
        // falls back to 0. For example, index 1 gives kind 1, and index 5 gives kind 3.
        final int[] thumbnailKinds = {3, 1, 2};
        int index = getResources().getInteger(R.integer.thumbnail_kind_index);
        if (index >= thumbnailKinds.length) {
            index = 0;
        }
        mLog.debug("application.SyncDrive", "index: %d", index);
        mApiConfigManager.setThumbnailKind(thumbnailKinds[index]);

        // The same clamping applies to the name. Index 2 gives "FULL_SCREEN_KIND"; index 3 or more
        // gives "MICRO_KIND". The name index comes from its own resource, separate from the kind
        // index above.
        final String[] thumbnailKindsNames = {"MICRO_KIND", "MINI_KIND", "FULL_SCREEN_KIND"};
        index = getResources().getInteger(R.integer.thumbnail_kind_name_index);

        if (index >= thumbnailKindsNames.length) {
            index = 0;
		}
		mLog.debug("application.SyncDrive", "index: %d", index);
		mApiConfigManager.setThumbnailKindName(thumbnailKindsNames[index]);

		// The current and default device properties both start from the same device value.
		mApiConfigManager.setDeviceProperty(mDeviceProperties.getDeviceValue());
		mApiConfigManager.setDefaultDeviceProperty(mDeviceProperties.getDeviceValue());

		// The display size is read once here; nothing in this class updates it later, for example
		// after a rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mApiConfigManager.setDisplayWidth(display.getWidth());
		mApiConfigManager.setDisplayHeight(display.getHeight());
		mApiConfigManager.setConfigLabel(getString(R.string.config_label));
		boolean nab_phototext = mResources.getBoolean(R.bool.nab_phototext);
		// When nab_phototext is true the caption is set to an empty string; otherwise the format
		// resource is filled with the device name.
		mApiConfigManager.setDeviceCaption(nab_phototext ? ""
                : String.format(getString(R.string.device_caption_format), mDeviceDetails.getDeviceName()));

		// Built once at start-up from the version name, locale and device, so a later locale
		// change does not alter the stored user agent.
		mClient.setUserAgent(buildUserAgent());

		mSyncConfigurationPrefHelper.initialize();

		// The new handler receives the previous default handler as its first argument. If ACRA is
		// enabled further down, this handler is itself replaced by an ACRAExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(
                new ApplicationUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this,
                        mPreferencesEndPoint, mApiConfigManager));
        // Seeds the shared field. getThumbnailCacheManager builds a new instance only when this
        // value is null or after releaseThumbnailCache.
        thumbnailCacheManager = mThumbnailCacheManagerProvider.getThumbnailCacheManager();
        // getExtensionIcon depends on this assignment; before it, the static map is null.
        extensionIcons = new ExtensionIconMap();

        boolean twentyFourHour = getResources().getBoolean(R.bool.use_24_hour_format);
        mDateHelper.setUse24HourFormat(twentyFourHour);

        // The log messages call status 1 in progress and status 3 error. Because this code runs at
        // process start, a status still at 1 here is reset to 3, separately for each of the three
        // status keys.
        int backupStatus = mPreferencesEndPoint.getInt("backup_status");
        int mmBackupStatus = mPreferencesEndPoint.getInt("mm_backup_status");
        int contactsBackupStatus = mPreferencesEndPoint.getInt("contacts_backup_status");
        // A non-zero backup_status without initial_sync_key gets that key written as 0. Later
        // starts find the key and skip this step.
        if ((backupStatus != 0) && !mPreferencesEndPoint.getPreferences()
                .contains("initial_sync_key")) {
            long originalKey = 0;
            mPreferencesEndPoint.putLong("initial_sync_key", originalKey);
            mLog.debug("application.SyncDrive", "update INITIAL_SYNC_KEY, status: %d", backupStatus);
        }
        if (backupStatus == 1) {
            mLog.debug("application.SyncDrive", "Stuck BACKUP_STATUS detected! "
                    + "Resetting BACKUP_STATUS_IN_PROGRESS to BACKUP_STATUS_ERROR");
            mPreferencesEndPoint.putInt("backup_status", 3);
        } else {
            mLog.debug("application.SyncDrive", "Valid BACKUP_STATUS detected: %d", backupStatus);
        }
        if (mmBackupStatus == 1) {
            mLog.debug("application.SyncDrive", "Stuck MM_BACKUP_STATUS detected! "
                    + "Resetting BACKUP_STATUS_IN_PROGRESS to BACKUP_STATUS_ERROR");
            mPreferencesEndPoint.putInt("mm_backup_status", 3);
        }
        if (contactsBackupStatus == 1) {
            mLog.debug("application.SyncDrive", "Stuck CONTACT_BACKUP_STATUS detected! "
                    + "Resetting CONTACT_BACKUP_IN_PROGRESS to BACKUP_STATUS_ERROR");
            mPreferencesEndPoint.putInt("contacts_backup_status", 3);
        }
        // Compares the installed version code with the one stored on the previous start. The
        // stored default is -1, so a first start also counts as a change. On a change, a contacts
        // sync is flagged, the crash flag is cleared and the state becomes RUNNING. The current
        // code is then stored. An exception anywhere in the block is only logged, and in that case
        // the code is not stored.
        try {
            final int currentVersionCode = mPackageNameHelper.getVersionCode();
            final int lastAppVersionCode = mPreferencesEndPoint.getInt("app_version_code", -1);
            if (currentVersionCode != lastAppVersionCode) {
                // commit() writes to disk synchronously, so the flag is saved before start-up
                // continues.
                getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("sync_contacts_after_upgrade", true).commit();

                mPreferencesEndPoint.putBoolean("applicationCrashed", false);
                mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
                // A user who was already logged in before the version change gets nab auth status
                // true and the restore-notification check marked as attempted.
                if (mPreferenceManager.isLoggedIn()) {
                    mPreferenceManager.setNabAuthStatus(true);
                    mLog.debug("application.SyncDrive",
                            "update nabAuthStatus and RESTORE_NOTIFICATION_CHECK_ATTEMPTED for already logged in user");
                    mPreferencesEndPoint.putBoolean("restore_notif_chk_attempted", true);
                }
            }
            mPreferencesEndPoint.putInt("app_version_code", currentVersionCode);
        } catch (Exception e) {
            mLog.debug("application.SyncDrive", "ex: %s", e);
        }
        mBatteryState.startListening();

        // Delete the old contacts cache directory
        final File oldCacheDir = new File(contactsDirectory);
        // The old cache is deleted only when no credentials are stored and the directory exists.
        // The deletion runs on its own thread, so onCreate does not wait for it.
        if (!mAuthenticationStorage.hasCredentials() && oldCacheDir.exists()) {
            final Thread cacheDeleteThread = new OldCacheDeleter(this);
            cacheDeleteThread.start();
        }

        mNotificationUtils.initialize();

        // Initialize ACRA
        if (getResources().getBoolean(R.bool.acra_enabled)) {
            try {
                // The following line triggers the initialization of ACRA
                mLog.debug("application.SyncDrive", "#===>>>> ACRA is instantiating!");
                // An IllegalStateException from any call in this block is logged as a warning, and
                // start-up continues without the remaining ACRA steps.
                ACRA.init(this);
                ACRAUtils.configure(this);
                ACRA.getErrorReporter().addReportSender(new ACRAHttpSender(mLog));
                // The installation id is written only when absent, so it stays the same across
                // starts until resetAppData clears the mm preferences.
                if (!mMessageManagerSharedPreferences.contains("pref_key_acraInstall")) {
                    final String installId = ACRAUtils.getInstallationId(this);
                    mMessageManagerSharedPreferences.edit()
                            .putString("pref_key_acraInstall", installId).commit();
                    mLog.debug("application.SyncDrive", "#===>>>> ACRA Installation ID: %s", installId);
                }
                mLog.debug("application.SyncDrive", "#===>>>> ACRA is instantiated!");
            } catch (IllegalStateException e) {
                mLog.warn("application.SyncDrive", "#===>>>> ACRA IllegalStateException while initializing, %s",
                        e.getMessage());
            }
            // Replaces the earlier default handler. This runs whether or not the ACRA calls above
            // succeeded.
            Thread.setDefaultUncaughtExceptionHandler(new ACRAExceptionHandler());
        } else {
            mLog.debug("application.SyncDrive", "#===>>>> ACRA is Disabled!");
        }
        // AppOpsManager.setMode is not public, so it is called through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                AppOpsManager appOps = (AppOpsManager) getSystemService("appops");
                Method method = appOps.getClass().getMethod("setMode",
                        new Class[]{Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE});
                method.invoke(appOps,
                        new Object[]{15, getApplicationInfo().uid, getPackageName(), AppOpsManager.MODE_ALLOWED});
                mLog.debug("application.SyncDrive", "Successfully called AppOpsManager.setMode");
            } catch (Exception e) {
                mLog.debug("application.SyncDrive", "Failed to call AppOpsManager.setMode", e);
            }
        }

        // MCT is given a map from storage-manager tag to manager, and only the cloud storage
        // manager is registered in it.
        Map<String,RemoteStorageManager> storageManagers = new HashMap<String, RemoteStorageManager>();
        storageManagers.put(mCloudRemoteStorageManager.getTag(), mCloudRemoteStorageManager);

        Mct.getInstance().initialize(getApplicationContext(), mLog, storageManagers);

        mUncaughtExceptionHelper.initialize();
    }

    @Override
    public final void migrateLegacySyncKeys() {
        boolean migrationFlagExists = false;
        boolean migrationFlagValue = false;
        final SharedPreferences preferences = mPreferencesEndPoint.getPreferences();
        if (preferences.contains("mms_migrated")) {
            migrationFlagExists = true;
            // A stored false counts the same as a missing flag, so the migration runs again.
            migrationFlagValue = preferences.getBoolean("mms_migrated", true);
        }
        if (migrationFlagExists && migrationFlagValue) {
            mLog.debug("application.SyncDrive", "already migrated");
        } else {
            /**
             * Try reading the old values and convert them before they got lost.
             */
            try {
                String old = null;
                old = preferences.getString("call_logs_last_sync_key", null);
                boolean deleteOld = false;
                // Example: a date string that parses is kept as its epoch time. A value such as
                // "12345" is all digits, so it takes the else branch and is removed, not kept.
                if (!TextUtils.isEmpty(old) && !TextUtils.isDigitsOnly(old)) {
                    try {
                        final Date oldDate = mConverter.parseDate(old);
                        // The string entry is removed before the long is written under the same
                        // key name.
                        mPreferencesEndPoint.remove("call_logs_last_sync_key");
                        mPreferencesEndPoint.putLong("call_logs_last_sync_key", oldDate.getTime());
                    } catch (ParseException e) {
                        deleteOld = true;
                        mLog.debug("application.SyncDrive", "can't convert, calls: %s", old);
                    }
                } else {
                    deleteOld = true;
                }
                if (deleteOld) {
                    mPreferencesEndPoint.remove("call_logs_last_sync_key");
                }
            } catch (ClassCastException ex) {
            }
            try {
                String old = null;
                old = preferences.getString("message_last_sync_key", null);
                boolean deleteOld = false;
                if (!TextUtils.isEmpty(old) && !TextUtils.isDigitsOnly(old)) {
                    try {
                        final Date oldDate = mConverter.parseDate(old);
                        mPreferencesEndPoint.remove("message_last_sync_key");
                        mPreferencesEndPoint.putLong("message_last_sync_key", oldDate.getTime());
                    } catch (ParseException e) {
                        deleteOld = true;
                        mLog.debug("application.SyncDrive", "can't convert, mms: %s", old);
                    }
                } else {
                    deleteOld = true;
                }
                if (deleteOld) {
                    mPreferencesEndPoint.remove("message_last_sync_key");
                }
            } catch (ClassCastException ex) {
            }

            /**
             * Set the Migration flag.
             */
            mPreferencesEndPoint.putBoolean("mms_migrated", true);
        }
    }

    @Override
    protected final Object[] getModules() {
        // The only injection module, built around this application instance.
        return new Object[] {new SyncDriveModule(this)};
    }

    // Joins the version name, default locale, an OS string and a manufacturer/model pair through
    // the user_agent_format resource. The OS string is "Android", plus the release number when the
    // user_agent_os_version resource is true. If the package lookup fails, versionName stays null
    // and string formatting renders it as the text "null".
    private String buildUserAgent() {
        String vcVersion = null;
        try {
            vcVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String lcid = Locale.getDefault().toString();
        StringBuilder osVersion = new StringBuilder("Android");
        if (getResources().getBoolean(R.bool.user_agent_os_version)) {
            osVersion.append(" ").append(Build.VERSION.RELEASE);
        }

        StringBuilder model = new StringBuilder().append(Build.MANUFACTURER).append("/");
        String modelInfo = Build.MODEL;
        // The model falls back to Build.DEVICE when empty, then to Build.PRODUCT when that is
        // empty too. For example, manufacturer "X" with an empty model and device "y" gives "X/y".
        if (modelInfo.length() == 0) {
            modelInfo = Build.DEVICE;
            if (modelInfo.length() == 0) {
                modelInfo = Build.PRODUCT;
            }
        }
        model.append(modelInfo);

        final String userAgent = getString(R.string.user_agent_format, vcVersion, lcid, osVersion, model);
        mLog.info("application.SyncDrive", userAgent);
        return userAgent;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        mLog.debug("application.SyncDrive", "onTerminate()");
        mNetworkSwitchingDialogs.release();

        mOfflineModeManager.release();
        mSyncConfigurationPrefHelper.release();
        mTelephonyState.stopListening();
        mBatteryState.stopListening();
        mConnectivityState.stopListening();

        // Unregister connectivity receivers
        getApplicationContext().unregisterReceiver(mWifiConnectionStateListener.getConnectivityReceiver());
        getApplicationContext().unregisterReceiver(mWifiConnectionStateListener.getWifiStateReceiver());
        getApplicationContext().unregisterReceiver(mWifiConnectionStateListener.getNetworkTypeReceiver());

        // UnRegister TimeReceiver
        if (timeChangeReceiver != null) {
            getApplicationContext().unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }

        if (mLocalMediaScanner != null) {
            mLocalMediaScanner.release();
        }

        if (mMessageLooperThread != null) {
            mMessageLooperThread.quit();
        }

        mDataStorage.getPreviewFile("application.SyncDrive", mApiConfigManager.getStorageConfiguration());

        cancelAllNotifications();
    }

    public static void sendExitBroadcast(Context context) {
        // Sends a plain broadcast with the exit action and returns without waiting for receivers.
        final Intent exitIntent = new Intent("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT");
        context.sendBroadcast(exitIntent);
    }

    /**
     * Resets the application data
     *
     * @param clearSessionHashtable
     *            whether to delete the session objects that survive until the
     *            application is killed as well.
     */
    public final void resetApp(boolean clearSessionHashtable) {
        // Always resets the nab state as well, because clearnabFlag is passed as true.
        resetAppData(clearSessionHashtable, true);
    }

    /**
     * Resets the application data
     *
     * @param clearSessionHashtable
     *            whether to delete the session objects that survive until the
     *            application is killed as well.
     * @param clearnabFlag
     *            whether to reset the NAB state as well.
     */
    public final void resetAppData(boolean clearSessionHashtable, boolean clearnabFlag) {
        // Caches go first. The sync and nab sync flags are set after mPreferencesEndPoint.clear(),
        // so their zero values are what remains in the emptied store.
        mApiConfigManager.clearMetadata();
        // A ModelException from clearing the list cache is swallowed so the rest of the reset
        // still runs.
        try {
            // Clear the list cache.
            mListCacheManager.clear();
        } catch (final ModelException e) {
        }

        // Clear the file cache
        mFileCacheManager.clear();

        mSyncConfigurationPrefHelper.setSyncEnabled(false);
        mPreferencesEndPoint.clear();
        mPreferenceManager.setSyncFlag(0);
        mPreferenceManager.setNabSyncFlag(0);

        final boolean isNabRunnable = getResources().getBoolean(R.bool.nab_enabled);
        // Runs only when the nab_enabled resource is true and the caller asked for a nab reset.
        // The auth status is dropped and a RESET_APP call goes to a new nab sync service handler
        // with an EmptyNabResultHandler.
        if (isNabRunnable && clearnabFlag) {
            mPreferenceManager.setNabAuthStatus(false);
            mNabSyncServiceHandlerFactoryProvider.get().newNabSyncServiceHandler(new EmptyNabResultHandler())
                    .makeServiceCall(NabActions.RESET_APP, null);
        }

        mApiConfigUpdater.deleteCachedFiles();

        mDataStorage.preparePreviewFile("application.SyncDrive", false, mApiConfigManager.getStorageConfiguration());

        // Empties the storage cache path; false is the second argument here, where OldCacheDeleter
        // passes true for its directory.
        mDataStorage.cleanDirectory2(mDataStorage.getCachePath(), false);

        try {
            // Recreates the temp upload file at the configured upload size. A NoSpaceLeftException
            // only logs a warning, and the reset continues without the file.
            mDataStorage.generateFileWithGivenSize("application.SyncDrive", "tempupload",
                    (int) mApiConfigManager.getUploadFileSize(), DataStorage.FolderType.ALL, Boolean.valueOf(true),
                    true, mApiConfigManager.getStorageConfiguration());
        } catch (NoSpaceLeftException e) {
            mLog.warnWithThrowable("application.SyncDrive", "generateFileWithGivenSize()", e);
        }

        // The session hashtable is kept unless the caller asks for it to be cleared; resetApp
        // passes the caller's choice through.
        if (clearSessionHashtable) {
            // clear the session hashtable
            mHashtableWrapper.clear();
        }

        // clear thumbnail retry hash list
        mThumbnailRetryHash.clear();
        mPlayNowHandlerProvider.get().reset();
        mActivityStateHandlerProvider.get().reset();
        // After the first reset this field is null, so later resets skip this block.
        if (mGroupDescriptionItemManager != null) {
            mGroupDescriptionItemManager.clear();
            mGroupDescriptionItemManager = null;
        }

        mVaultDatabase.clear();

        // Each store is cleared in its own helper with its own catch, so a MessageException from
        // one does not stop the other two from being cleared.
        clearCallMessageState();
        clearSmsMessageState();
        clearMmsMessageState();

        // Clearing the mm preferences also drops the ACRA installation id, so the next start
        // stores a new one.
        SharedPreferences.Editor editor = mMessageManagerSharedPreferences.edit();
        editor.clear();
        editor.commit();

        // The separate sync.prefs file is cleared as well; commit writes it synchronously.
        editor = getApplicationContext().getSharedPreferences("sync.prefs", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        // Clear data of Share State Manager
        mShareStateManager.resetCache();
    }

    // A MessageException is printed and ignored, so the reset continues.
    private void clearMmsMessageState() {
        try {
            mMmsMessageSyncStateStore.clear();
        } catch (MessageException e) {
            e.printStackTrace();
        }
    }

    private void clearSmsMessageState() {
        try {
            mSmsMessageSyncStateStore.clear();
        } catch (MessageException e) {
            e.printStackTrace();
        }
    }

    private void clearCallMessageState() {
        try {
            mCallMessageSyncStateStore.clear();
        } catch (MessageException e) {
            e.printStackTrace();
        }
    }

    // Releases the shared manager, passing releaseDisk through, and drops the reference under the
    // instance lock. A second call finds null and does nothing. The next getThumbnailCacheManager
    // call builds a fresh ThumbnailCacheManagerImpl.
    public final synchronized void releaseThumbnailCache(boolean releaseDisk) {
        if (thumbnailCacheManager != null) {
            thumbnailCacheManager.release(releaseDisk);
            thumbnailCacheManager = null;
        }
    }

    @Override
    public final void onLcidChanged() {
        mLog.debug("application.SyncDrive", "lcidChanged");
        mLogOutTaskFactoryProvider.get()
                .create(getApplicationContext(), false, new ScanCompleteReceiver(this, null))
                .execute();
    }

    @Override
    public final void onBackupStateChanged(final BACKUP_STATE state, final BACKUP_INFO info,
            final boolean onGoing) {
    	// Two ids are used: 47857 while the backup is ongoing, and 3 otherwise. ABORT_SILENTLY
    	// cancels both and posts nothing. FINISHED is posted only when backup_status is not 1;
    	// every other state is always posted. When not ongoing, 47857 is cancelled after posting.
    	// Example: STARTED with onGoing true posts 47857; FINISHED with onGoing false posts 3 and
    	// then removes 47857.
    	final int idNotificationToShow;
        if (BACKUP_INFO.ABORT_SILENTLY == info) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(47857);
        } else {
            idNotificationToShow = onGoing ? 47857 : 3;
            if (state == BACKUP_STATE.FINISHED) {
                if (mPreferencesEndPoint.getInt("backup_status") != 1) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                            idNotificationToShow, buildBackupNotification(this, state, info, idNotificationToShow));
                }
            } else {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                        idNotificationToShow, buildBackupNotification(this, state, info, idNotificationToShow));
            }

            if (!onGoing) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(47857);
            }
        }
    }

    @Override
    public final void showUploadStatusMessage(final boolean isUploadPaused) {
        // A paused upload shows the transfer_paused text; otherwise the upload_in_progress text is
        // shown.
        final int idMsg = isUploadPaused ? R.string.transfer_paused : R.string.upload_in_progress;
        mUploadStatusActivityUtils.showStatusMessage(getString(idMsg));
    }

    @Override
    public final void hideUploadStatus() {
        mUploadStatusUiUpdater.setVisible(false);
    }

    @Override
    public final FileAction createUploadFileAction(final boolean forceBuildNew, final boolean updateStatus) {
        return mUploadFileActionFactory.createFileAction(this, forceBuildNew, updateStatus);
    }

    @Override
    public final FileAction createUploadFileActionAndStart(final boolean isManualUpload) {
        // The action is created with true as its flag. The queue is restarted only when it is not
        // already uploading: manual uploads pass 2 as the first start argument and others pass -1,
        // both with 0 as the second.
        final UploadFileAction uploadFileAction = mUploadFileActionFactory.createUploadFileAction(this, true);
        if (!mUploadQueue.isUploading()) {
            mUploadQueue.setStopped(false);
            mUploadQueue.start(isManualUpload ? 2 : -1, 0);
        }
        return uploadFileAction;
    }

    @Override
    public final void cancelAllNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Creates a notification from the given parameters.
     *
     * @param context
     *            The context to use
     * @param state
     *            to base the notification on
     * @param info
     *            to base the notification on
     * @param idNotificationToShow
     * @return the Notification that was created
     */
    private Notification buildBackupNotification(final Context context, final BACKUP_STATE state, final BACKUP_INFO info,
            final int idNotificationToShow) {

        // Returns null for any state other than STARTED, FINISHED or CANCELLED, because only those
        // cases assign the notification.
        Notification notification = null;

        String contentMessage = "";

        // info chooses only the body text. NONE and any value not listed leave it as the empty
        // string.
        switch (info) {
        case NONE:
            break;
        case NO_DATA:
            contentMessage = getString(R.string.backup_info_no_data);
            break;
        case NO_WIFI:
            contentMessage = getString(R.string.backup_info_no_wifi);
            break;
        case NO_WIFI_OR_MOBILE:
            contentMessage = getString(R.string.backup_info_no_wifi_or_mobile);
            break;
        case BATTERY_LOW:
            contentMessage = getString(R.string.backup_info_battery_low);
            break;
        case NOT_ALLOWED_WHILE_ROAMING:
            contentMessage = getString(R.string.backup_info_roaming);
            break;
        case NO_DATA_TYPES:
            contentMessage = getString(R.string.backup_info_no_data_types);
            break;
        case NO_STORAGE:
            contentMessage = getString(R.string.backup_info_no_storage);
            break;
        case WIFI_CANCELED:
            contentMessage = getString(R.string.backup_info_wifi_canceled);
            break;
        default:
            break;
        }

        // One RemoteViews layout is filled in each case, and only STARTED makes the status view
        // visible.
        final RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_backup);
        switch (state) {
        case STARTED:
            notification = NotificationFactory.getInstance().createBackupStartedNotification(context);
            notificationLayout.setImageViewResource(R.id.backup_notification_image, R.drawable.ic_backup_notification);
            notificationLayout.setTextColor(R.id.backup_notification_title, mNotificationUtils.getTextColor());
            notificationLayout.setTextColor(R.id.backup_notification_text, mNotificationUtils.getTextColor());
            notificationLayout.setTextColor(R.id.backup_notification_status, mNotificationUtils.getTextColor());
            notificationLayout.setViewVisibility(R.id.backup_notification_status, View.VISIBLE);
            notification.contentView = notificationLayout;
            notification.setLatestEventInfo(context, context.getText(R.string.backup_started), contentMessage,
                    PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            notification.tickerText = context.getText(R.string.backup_started);
            break;
        case FINISHED:
            notification = NotificationFactory.getInstance().createBackupFinishedNotification(context);
            notificationLayout.setImageViewResource(R.id.backup_notification_image, R.drawable.ic_backup_notification);
            notificationLayout.setTextColor(R.id.backup_notification_title, mNotificationUtils.getTextColor());
            notificationLayout.setTextColor(R.id.backup_notification_text, mNotificationUtils.getTextColor());
            notification.contentView = notificationLayout;
            notification.setLatestEventInfo(context, context.getText(R.string.backup_finished), contentMessage,
                    PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            notification.tickerText = context.getText(R.string.backup_finished);
            // FINISHED and CANCELLED replace the content intent with a broadcast to
            // ClearNotifsBroadcastReceiver that carries the notification id. The id doubles as the
            // request code, so ids 3 and 47857 get separate PendingIntents.
            Intent intent = new Intent(context, ClearNotifsBroadcastReceiver.class);
            intent.putExtra("notifid", idNotificationToShow);
            notification.contentIntent = PendingIntent.getBroadcast(context, idNotificationToShow, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            break;
        case CANCELLED:
            notification = NotificationFactory.getInstance().createBackupCancelledNotification(context);
            notificationLayout.setImageViewResource(R.id.backup_notification_image, R.drawable.ic_backup_notification);
            notificationLayout.setTextColor(R.id.backup_notification_title, mNotificationUtils.getTextColor());
            notificationLayout.setTextColor(R.id.backup_notification_text, mNotificationUtils.getTextColor());
            notification.contentView = notificationLayout;
            notification.setLatestEventInfo(context, context.getText(R.string.transfer_paused), contentMessage,
                    PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            notification.tickerText = context.getText(R.string.transfer_paused);
            // Reuses the intent variable declared in the FINISHED case; Java allows this because
            // all cases share the switch block's scope.
            intent = new Intent(context, ClearNotifsBroadcastReceiver.class);
            intent.putExtra("notifid", idNotificationToShow);
            notification.contentIntent = PendingIntent.getBroadcast(context, idNotificationToShow, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            break;
            default:
                break;
        }
        return notification;
    }

    @Override
    public void onError(final String value) {
        mWarningFactory.showWarning(this, value);
    }

    /**
     * Returns the icon resource id for the given extension, or the given
     * default if there is none.
     */
    public static int getExtensionIcon(final String extension, final int defaultResourceId) {
        // Starts from the caller's default and replaces it only when the lower-cased extension is
        // a key whose id is non-null and not ic_file_default. For example, "PDF" gives
        // ic_file_pdf, while "rdf", "" and null give the default. toLowerCase uses the default
        // locale. The static map must already be filled by onCreate.
        int result = defaultResourceId;
        if ((extension != null) && !extension.equals("")) {
            final String key = extension.toLowerCase();
            if (extensionIcons.containsKey(key)) {
                final Integer resourceId = extensionIcons.get(key);
                if ((resourceId != null) && (resourceId.intValue() != R.drawable.ic_file_default)) {
                    result = resourceId;
                }
            }
        }

        return result;
    }

    @Override
    public final Notification buildNotificationForId(final int id) {
        // Builds the notification for an id without posting it. The content title defaults to
        // notification_title, and the branches below set text, ticker and intent.
        Notification mNotification = null;
        CharSequence mContentTitle = getText(R.string.notification_title);
        CharSequence mContentText = null;
        CharSequence mTickerText = null;
        PendingIntent mContentIntent = null;
        int rCount = 0;

        final Intent clearNotifIntent = new Intent(this, ClearNotifsBroadcastReceiver.class);

        // For the file-not-found id, tapping sends the id to ClearNotifsBroadcastReceiver, and
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for that id.
        if (id == 17325) {
            mContentTitle = getText(R.string.file_not_found_title);
            mContentText = getText(R.string.file_not_found_text);
            mTickerText = mContentTitle;
            clearNotifIntent.putExtra("notifid", id);
            mContentIntent = PendingIntent.getBroadcast(this, id, clearNotifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (id == 17903) {
            // For this id only the account-adding step runs. Ticker, text and intent stay null,
            // yet the notification below is still built and returned.
            mNabUiUtils.addAccount();
        } else if (id == 0x2) {
            mContentText = getString(R.string.alerts_notification_text);
            mContentIntent = PendingIntent.getBroadcast(this, id, clearNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (id == 20750) {
            // The restore and contact-snapshot branches open their activities with the app's
            // certificate bytes as an extra, and use the ticker text as the title.
            mTickerText = getString(R.string.restore_ticker);
            mContentText = getString(R.string.restore_text);
            mContentIntent = PendingIntent.getActivity(this, id,
                    new Intent(this, RestoreActivity.class).putExtra("called_from_notification", true)
                            .putExtra("cert_bytes", mPackageSignatureHelperProvider.get().getCertificateBytes()),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mContentTitle = mTickerText;
        } else if (id == 17900) {
            mTickerText = getString(R.string.contact_snapshot_ticker);
            mContentText = getString(R.string.contact_snapshot_text);
            mContentIntent = PendingIntent.getActivity(this, id,
                    new Intent(this, ContactSnapshotFoundActivity.class)
                            .putExtra("cert_bytes", mPackageSignatureHelperProvider.get().getCertificateBytes()),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mContentTitle = mTickerText;
        } else if (id == 53657) {
            mContentText = getString(R.string.ongoing_notification_text);
            // The ongoing notification's intent is a broadcast of an empty Intent.
            mContentIntent = PendingIntent.getBroadcast(this, id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Call logs add one type when enabled in preferences and allowed by the API config;
            // messages add two types, SMS and MMS. The size can therefore only be 0, 1, 2 or 3.
            // For example, messages alone give 2 and the two-types warning.
            List<MessageType> types = new ArrayList<MessageType>();
            if (mSyncConfigurationPrefHelper.isEnabled("calllogs.sync") && mApiConfigManager.isCallLogsSyncAllowed()) {
                types.add(MessageType.CALL);
            }
            if (mSyncConfigurationPrefHelper.isEnabled("messages.sync") && mApiConfigManager.isMessagesSyncAllowed()) {
                types.add(MessageType.SMS);
                types.add(MessageType.MMS);
            }
            switch (types.size()) {
            case 0:
                mContentText = getResources().getString(R.string.message_no_types);
                break;
            case 1:
                mContentText = getResources().getString(R.string.message_warning_one_type);
                break;
            case 2:
                mContentText = getResources().getString(R.string.message_warning_two_types);
                break;
            case 3:
                mContentText = getResources().getString(R.string.message_warning_three_types);
                break;
            default:
                mContentText = getResources().getString(R.string.message_no_types);
            }
            mContentIntent = PendingIntent.getBroadcast(this, id, clearNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rCount = R.drawable.ic_notification;
        // When the ticker is null or empty, the content text becomes the ticker instead.
        if (TextUtils.isEmpty(mTickerText)) {
            mNotification = new Notification(rCount, mContentText, System.currentTimeMillis());
        } else {
            mNotification = new Notification(rCount, mTickerText, System.currentTimeMillis());
        }
        mNotification.setLatestEventInfo(this, mContentTitle, mContentText, mContentIntent);

        // The ongoing id cannot be swiped away. The restore and contact-snapshot notifications
        // remove themselves when tapped. All other ids keep the default flags.
        if (id == 53657) {
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        } else if (id == 20750) {
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if (id == 17900) {
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        return mNotification;
    }

    /** After a logout: the old account's notifications go, and sync starts over. */
    public final void onUserLoggedOut() {
        cancelAllNotifications();
        restartSync();
    }

    /** Nothing is backed up before the account is provisioned or while it is read-only. */
    @Override
    public final boolean isBackupBlocked() {
        return !mAuthenticationStorage.isProvisioned() || mApiConfigManager.isReadOnlyMode();
    }

    @Override
    public final void onContactsSyncStarting() {
        mLog.debug("application.SyncDrive", "contacts backup starting");
    }

    @Override
    public final void onContactsSyncStarted() {
        // STARTED posts on the ongoing id 47857; cancelled and finished post on id 3 and then
        // clear 47857.
        onBackupStateChanged(BACKUP_STATE.STARTED, BACKUP_INFO.NONE, true);
    }

    @Override
    public final void onContactsSyncCancelled() {
        onBackupStateChanged(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, false);
    }

    @Override
    public final void onContactsBackupFinished() {
        onBackupStateChanged(BACKUP_STATE.FINISHED, BACKUP_INFO.NONE, false);
    }

    @Override
    public final void pauseTransfers(boolean abortSync) {
        // Only active queues are paused, each with the value 4 that onAuthenticated later passes
        // to resume. The cloud storage manager gets abortSync either way.
        if (mUploadQueue.isActive()) {
            mUploadQueue.pause(4);
        }
        if (mDownloadQueue.isActive()) {
            mDownloadQueue.pause(4);
        }
        mCloudRemoteStorageManager.pauseTransfers(abortSync);
    }

    @Override
    public final void onAuthenticated() {
        // Records that authentication succeeded at least once, then resumes active queues with the
        // same value 4 that pauseTransfers used.
        mPreferencesEndPoint.putBoolean("authenticated_once", true);
        if (mUploadQueue.isActive()) {
            mUploadQueue.resume(4);
        }
        if (mDownloadQueue.isActive()) {
            mDownloadQueue.resume(4);
        }
        mCloudRemoteStorageManager.onAuthenticated();
    }

    public final void resetStuckTransferFlags() {
        // Clears in-progress flags that outlived their work. A stored download or upload flag is
        // cleared when its queue reports nothing transferring. A backup that is in progress by
        // stored state but not running sets backup_status to 3. If anything was reset, all
        // notifications are cancelled. Example: is_upload_in_progress_key true while isUploading()
        // is false clears the key and cancels notifications.
        boolean notify = false;
        final boolean isDown = mPreferencesEndPoint.getBoolean("is_download_in_progress_key");
        final boolean isUp = mPreferencesEndPoint.getBoolean("is_upload_in_progress_key");
        final boolean isBackupInProgress = mSyncUtils.isBackupInProgress();
        mLog.debug("application.SyncDrive", "isDownInProgress: %b, isUpInProgress: %b, isBackupInProgress: %b", isDown, isUp,
        isBackupInProgress);

        if (isDown && !mDownloadQueue.isDownloading()) {
            // Mark download as not in progress
            mPreferencesEndPoint.putBoolean("is_download_in_progress_key", false);
            notify = true;
        }
        if (isUp && !mUploadQueue.isUploading()) {
            // Mark upload as not in progress
            mPreferencesEndPoint.putBoolean("is_upload_in_progress_key", false);
            notify = true;
        }
        if (isBackupInProgress && !mSyncUtils.isBackupRunning()) {
            // Set backup status to Failed
            mPreferencesEndPoint.putInt("backup_status", 3);
            notify = true;
        }
        if (notify) {
            mNotificationCreator.cancelAllNotifications();
        }
    }

    public final void restartSync() {
        // Clears the stopped flag, turns data-storage fallback on, sets STARTING and clears stuck
        // flags. start() is called last, so it begins with all of these in place.
        mApiConfigManager.setStopped(false);
        if (!mDataStorage.fallbackEnabled) {
            mDataStorage.fallbackEnabled = true;
        }

        mApiConfigManager.setApplicationState(ApplicationState.STARTING);
        resetStuckTransferFlags();
        mApiConfigManager.start();
    }

    // Posts with FLAG_AUTO_CANCEL passed to the factory; tapping opens an empty Intent. A
    // notification with the same id replaces the earlier one, so each id used by the callers below
    // (1, 3, 4 and 2001) shows only its latest message.
    private void showNotification(int id, String message) {
        final CharSequence mContentTitle = getText(R.string.notification_title);
        final Notification notification = NotificationFactory.getInstance()
                .createNotification(R.drawable.ic_notification, message, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL);
        notification.setLatestEventInfo(this, mContentTitle, message, null);

        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /**
     * Shows the update notification.
     */
    @Override
    public final void showUpdateNotification(String updateUrl) {

        final String notificationAction = mPackageNameHelper.getPackageName() + ".updateScreen";
        final String tickerText = getString(R.string.update_available);
        final Intent startNotifyActivityIntent = new Intent(notificationAction);
        // Up to Honeycomb only NEW_TASK is set; later versions add CLEAR_TASK. Combining them with
        // + gives the same value as | because the two flags are distinct single bits.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            startNotifyActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            startNotifyActivityIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The update URL is added only when given; without it the activity receives no
        // failure.updUrl extra.
        if (updateUrl != null) {
            startNotifyActivityIntent.putExtra("failure.updUrl", updateUrl);
        }
        final Notification notification = NotificationFactory.getInstance()
                .createNotification(R.drawable.ic_notification, tickerText, System.currentTimeMillis(), 20);

        notification.setLatestEventInfo(this, getText(R.string.notification_title), tickerText, null);

        notification.contentIntent =
                PendingIntent.getActivity(this, 0, startNotifyActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    @Override
    public final void showNotEnoughSpaceWarning() {
        mLog.info("application.SyncDrive", "onNotEnoughSpace");
        // The warning activity gets its title, head, body and button string ids as extras.
        // NEW_TASK is required to start an activity from the application context. SINGLE_TOP and
        // CLEAR_TOP are added on top of NEW_TASK rather than replacing it.
        final Bundle extras = new Bundle();
        extras.putInt("TITLE", R.string.not_enough_space_title);
        extras.putInt("HEAD", R.string.not_enough_space_head);
        extras.putInt("BODY", R.string.not_enough_space_body);
        extras.putInt("BUTTON", R.string.ok);
        final Intent warningIntent = new Intent(this, WarningButtonsActivity.class);
        warningIntent.putExtras(extras);
        warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        warningIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(warningIntent);
    }

    @Override
    public final void onIgnoredEvent() {
    }

    @Override
    public final void showMessageErrorNotification(List<MessageType> types) {
        // Lists of 1 to 3 types choose the text. Any other size, including an empty list, posts
        // nothing. Error and warning messages share id 3, so the newer one replaces the older.
        switch (types.size()) {
        case 1:
            showNotification(3, getResources().getString(R.string.message_error_one_type));
            break;
        case 2:
            showNotification(3, getResources().getString(R.string.message_error_two_types));
            break;
        case 3:
            showNotification(3, getResources().getString(R.string.message_error_three_types));
            break;
        }
    }

    @Override
    public final void showMessageWarningNotification(List<MessageType> types) {
        switch (types.size()) {
        case 1:
            showNotification(3, getResources().getString(R.string.message_warning_one_type));
            break;
        case 2:
            showNotification(3, getResources().getString(R.string.message_warning_two_types));
            break;
        case 3:
            showNotification(3, getResources().getString(R.string.message_warning_three_types));
            break;
        }
    }

    @Override
    public final void showMessageInfoNotification(List<MessageType> types) {
        // Info messages use id 2001, so they appear next to error and warning messages instead of
        // replacing them.
        switch (types.size()) {
        case 1:
            showNotification(2001, getResources().getString(R.string.message_info_one_type));
            break;
        case 2:
            showNotification(2001, getResources().getString(R.string.message_info_two_types));
            break;
        case 3:
            showNotification(2001, getResources().getString(R.string.message_info_three_types));
            break;
        }
    }

    @Override
    public final void showNetworkErrorNotification() {
        showNotification(1, getResources().getString(R.string.network_error));
    }

    @Override
    public final void showServerErrorNotification() {
        showNotification(1, getResources().getString(R.string.server_error));
    }

    @Override
    public final void showErrorNotificationForCode(int code) {
        // Codes 15 and 5 post on id 1, and code 14 posts on id 4. Code 13 builds a
        // mandatory-update notification on id 4 that opens AppUpdateActivity, so codes 14 and 13
        // replace each other. Any other code posts the generic error on id 1.
        if (code == 15) {
            showNotification(1, getResources().getString(R.string.error_code_15));
        } else if (code == 5) {
            showNotification(1, getResources().getString(R.string.error_code_5));
        } else if (code == 14) {
            showNotification(4, getResources().getString(R.string.error_code_14));
        } else if (code == 13) {
            final String message = getResources().getString(R.string.update_required);
            final Notification notification = NotificationFactory.getInstance()
                    .createNotification(R.drawable.ic_notification, message, System.currentTimeMillis(),
                            Notification.FLAG_AUTO_CANCEL);
            notification.setLatestEventInfo(this, getText(R.string.notification_title), message, null);
            notification.contentIntent = PendingIntent.getActivity(this, 0,
                    createActivityIntent(AppUpdateActivity.class).putExtra("mandatory_update", true),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(4, notification);
        } else {
            showNotification(1, getResources().getString(R.string.error_generic));
        }

    }

    @Override
    public final void showDataclassCountNotification() {
        // The loop leaves count holding the first column of the last row, not a sum. With no
        // cursor or no rows, count stays 0 and the empty message is shown. The cursor is closed in
        // finally.
        int count = 0;
        final Cursor cursor = getApplicationContext().getContentResolver()
                .query(Dataclasses.DataclassStatistics.CONTENT_URI,
                        ContactsInterface.DATACLASS_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (count > 0) {
            showNotification(1, getResources().getString(R.string.dataclass_count_message));
        } else {
            showNotification(1, getResources().getString(R.string.dataclass_empty_message));
        }
    }

    @Override
    public final void showSyncEnabledNotification() {
        showNotification(1, getResources().getString(R.string.sync_enabled));
    }

    @Override
    public final void showAlertsActivity() {
        mLog.debug("application.SyncDrive", "showActivityForAlerts()");

        final String message = getResources().getString(R.string.alerts_message);

        final Intent startNotifyActivityIntent = new Intent(getApplicationContext(), MainMenuActivity.class);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            startNotifyActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            startNotifyActivityIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The activity is not started directly. The intent, carrying this boolean extra for
        // MainMenuActivity, is only attached to a notification posted on id 2.
        startNotifyActivityIntent.putExtra("show_google_confirmation_dialog", true);
        showNotificationWithIntent(2, message, startNotifyActivityIntent);
    }

    @Override
    public final void showOfflineNotification() {
        showNotification(3, getResources().getString(R.string.offline_message));
    }

    @Override
    public final void showSyncPausedNotification() {
        showNotification(3, getResources().getString(R.string.sync_paused_message));
    }

    private Intent createActivityIntent(final Class  activityClass) {
        // Uses the same flag choice as showUpdateNotification, so the target activity starts in a
        // new task, which is also cleared after Honeycomb.
        final Intent intent = new Intent(getApplicationContext(), activityClass);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return  intent;
    }

    @Override
    public final void createDefaultRepository() throws ModelException {
        // Runs only while the preference flag is false. The flag is written after createRepository
        // returns, so a ModelException leaves it false and the next call tries again. resetAppData
        // clears preferences, so the repository is created again after a reset.
        final boolean repoAndFolderCreated = mPreferencesEndPoint.getBoolean("repoandfoldercreatedkey");
        if (!repoAndFolderCreated) {
            mLog.debug("application.SyncDrive", "creating default repo");
            mApiConfigManager.initRepository();
            final RepositoryManager repositoryManager = mRepositoryManagerProvider.get();
            repositoryManager.createRepository(mRepositoryHelperUtils);
            mPreferencesEndPoint.putBoolean("repoandfoldercreatedkey", true);
        }
    }

    @Override
    public final void showSplashNotification(final int messageTextId) {
        // Always posts the splash_notification_message text on id 3, with an intent that opens
        // NabSplashLogoActivity.
        showNotificationWithIntent(3, getResources().getString(R.string.splash_notification_message),
                createActivityIntent(NabSplashLogoActivity.class));
    }

    private void showNotificationWithIntent(int id, String message, Intent intent) {

        final Notification notification = NotificationFactory.getInstance()
                .createNotification(R.drawable.ic_notification, message, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL);
        notification.setLatestEventInfo(this, getText(R.string.notification_title), message, null);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // tapping an older notification with the same intent no longer fires.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** The downloader that fetches a cloud file into the file cache to open it. */
    public final AdHocDownloader getAdHocDownloader() {
        return mAdHocDownloader;
    }

    /**
     * Returns a reference to an {@code ThumbnailCacheManager} object.
     *
     * @return The {@code ThumbnailCacheManager} instance
     */
    @Override
    public final synchronized ThumbnailCacheManager getThumbnailCacheManager() {
        // Lazily builds a ThumbnailCacheManagerImpl from the injected collaborators when the field
        // is null. It holds the same lock as releaseThumbnailCache, so concurrent callers share
        // one instance.
        if (thumbnailCacheManager == null) {
            thumbnailCacheManager =
                    new ThumbnailCacheManagerImpl(this, mLog, mApiConfigManager, mLocalDescriptionFactory,
                            mDeviceProperties, mDownloader, mPlaylistManager, mOfflineModeManager, mResources,
                            mThumbnailCachingConfig, mDataStorage, mRemoteDescriptionFactory, mPicturesHelper,
                            mFileContentMapper, mThumbnailRetryHash);
        }
        return thumbnailCacheManager;
    }

    /*
     * Shows a progress notification with the number of items transferred and the total count.
     */
    @Override
    public final void showUploadProgressNotification(final int notificationStringId, final int totalUploaded,
            final int totalCount) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        // The title is filled with the uploaded and total counts, and the bar shows the same
        // ratio; for example, 3 and 10 show 3 of 10. Tapping sends confirm_cancel to
        // MediaTransferService. Upload, download and resume notifications all post on id 22340, so
        // each replaces the last.
        builder.setContentTitle(getString(R.string.mct_upload_progress_title, totalUploaded, totalCount))
                .setContentText(getString(R.string.mct_upload_progress_text))
                .setProgress(totalCount, totalUploaded, false)
                .setSmallIcon(R.drawable.ic_notification);

        final Notification notification = builder.build();
        final Intent serviceIntent = new Intent(this, MediaTransferService.class);
        serviceIntent.setAction("confirm_cancel");
        notification.contentIntent = PendingIntent.getService(this, 0, serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(22340, notification);
    }

    /*
     * Shows a download progress notification with the total count.
     */
    @Override
    public final void showDownloadProgressNotification(final int id, final int totalCount) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        // The total count goes only into the text. setProgress(0, 0, false) sets a zero maximum
        // with a determinate bar.
        builder.setContentTitle(getString(R.string.mct_download_progress_title))
                .setContentText(getString(R.string.mct_download_progress_text, totalCount))
                .setProgress(0, 0, false).setSmallIcon(R.drawable.ic_notification);

        final Notification notification = builder.build();
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(22340, notification);
    }

    /*
     * Shows a notification that lets the user resume an MCT transfer, optionally preceded by a warning activity.
     */
    @Override
    public final void showResumeNotification(int id, int itemsRemaining) {
        // When mct_show_resume_warning is true, a NO_HISTORY warning activity starts first. The
        // resume notification is posted either way.
        if (getResources().getBoolean(R.bool.mct_show_resume_warning)) {
            final Intent intent = new Intent(this, WarningActivity.class);
            intent.putExtra("TITLE", R.string.mct_resume_warning_title);
            intent.putExtra("BODY", R.string.mct_resume_warning_body);
            intent.putExtra("BUTTON", R.string.mct_resume_warning_button);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // create a notification object so that the user can resume transfer
        // notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        builder.setContentTitle(getString(R.string.mct_resume_title))
                .setContentText(getString(R.string.mct_resume_text, itemsRemaining))
                .setSmallIcon(R.drawable.ic_notification);

        final Notification notification = builder.build();

        // need to create an intent that resume transfer.
        final Intent serviceIntent = new Intent(this, MediaTransferService.class);
        serviceIntent.setAction("confirm_resume");
        // The remaining item count travels with the confirm_resume action, so the service receives
        // it when the user taps.
        serviceIntent.putExtra("remaining_count", itemsRemaining);
        notification.contentIntent = PendingIntent.getService(this, 0, serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(22340, notification);
    }

    @Override
    public final boolean isActivityRunning() {
        // Answers with isInMctActivity, so only the MCT activity counts as running here.
        return mActivityRuntimeState.isInMctActivity();
    }
}
