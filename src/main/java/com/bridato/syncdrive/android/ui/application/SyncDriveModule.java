package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.LcidChangeListener;
import com.bridato.syncdrive.android.model.application.MctListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelperFactory;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelperFactoryImpl;
import com.minonia.configs.Config;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStoreImpl;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$Downloader;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailDownloader;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The app's object graph: the application itself in its listener roles, the platform services,
 * the logger and the named stores. Classes with an @Inject constructor need no entry here. Dagger
 * 1 runs by reflection (no annotation processor), so each class injected through
 * InjectedApplication.inject (the screens, fragments, receivers and services) is listed in injects.
 */
@Module(injects = {
        SyncDrive.class,
        com.bridato.syncdrive.android.ui.gui.activities.AboutActivity.class,
        com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment.class,
        com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsViewPager.class,
        com.bridato.syncdrive.android.ui.gui.activities.AccessCodeActivity.class,
        com.bridato.syncdrive.android.ui.nab.AddAccountActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity.class,
        com.bridato.syncdrive.android.model.util.AlarmReceiver.class,
        com.bridato.syncdrive.android.ui.atp.AtpAuthActivity.class,
        com.bridato.syncdrive.android.ui.atp.AtpRegistrationActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.BackupContactAction.class,
        com.bridato.syncdrive.android.model.util.BootReceiver.class,
        com.bridato.syncdrive.android.ui.gui.activities.BuddiesSetupActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.BuddyProfileSettings.class,
        com.bridato.syncdrive.android.ui.nab.CameraSplashActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferSummaryActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientPairingActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferringActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.ContactCleanUpActivity.class,
        com.bridato.syncdrive.android.ui.nab.ContactCleanUpDetails.class,
        com.bridato.syncdrive.android.ui.nab.ContactHistory.class,
        com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor.class,
        com.bridato.syncdrive.android.ui.nab.ContactSnapshotFoundActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.ContactsActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager.class,
        com.bridato.syncdrive.android.ui.nab.fragments.CreateGroupDialog.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerEnd.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPairingActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerTransferActivity.class,
        com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment.class,
        com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment.class,
        com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.EnterTelephoneNumber.class,
        com.bridato.syncdrive.android.ui.gui.activities.GeneralSettingsActivity.class,
        com.bridato.syncdrive.android.ui.nab.receiver.GoogleAccountsReceiver.class,
        com.bridato.syncdrive.android.ui.gui.activities.GridActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager.class,
        com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor.class,
        com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.HelpActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.InfoActivity.class,
        com.bridato.syncdrive.android.ui.nab.JDMdnLogin.class,
        com.bridato.syncdrive.android.ui.nab.receiver.JioBroadcastReceiver.class,
        com.bridato.syncdrive.android.ui.gui.activities.ListActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning.class,
        com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctLegalNotice.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctMdnEntryActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctPrivacy.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctSourceIntroActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctSplashActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctTargetIntroActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctTermsOfService.class,
        com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity.class,
        com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService.MediaTransferService.class,
        com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper.class,
        com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity.class,
        com.bridato.syncdrive.android.ui.nab.NabSettingsActivity.class,
        com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity.class,
        com.bridato.syncdrive.android.ui.nab.NabTabletSplashActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.NotificationsSettingsActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.PredatorGetStartedActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.PredatorStartActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileDetailInformation.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileInformation.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileIntroduction.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileSettings.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileSetup.class,
        com.bridato.syncdrive.android.ui.gui.activities.ProfileViewActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator.class,
        com.bridato.syncdrive.android.ui.nab.QuotaManagement.class,
        com.bridato.syncdrive.android.ui.nab.fragments.QuotaManagementFragment.class,
        com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment.class,
        com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity.class,
        com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment.class,
        com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.SearchActivity.class,
        com.bridato.syncdrive.android.ui.nab.SelectGoogleAccountActivity.class,
        com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SettingsEmailDialog.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment.class,
        com.bridato.syncdrive.android.ui.nab.SettingsGoogleAccountActivity.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SettingsIntervalDialog.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SettingsNetworkDialog.class,
        com.bridato.syncdrive.android.ui.gui.activities.ShareActivity.class,
        com.bridato.syncdrive.android.ui.nab.fragments.ShareEditContactsFragment.class,
        com.bridato.syncdrive.android.ui.nab.fragments.ShareEditGroupsFragment.class,
        com.bridato.syncdrive.android.ui.gui.fragments.ShareMetaDataFragment.class,
        com.bridato.syncdrive.android.model.share.ShareStateManager$ShareStateUpdateService.class,
        com.bridato.syncdrive.android.ui.nab.SignUpFlowEmail.class,
        com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileInformation.class,
        com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileIntroduction.class,
        com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileSetup.class,
        com.bridato.syncdrive.android.ui.nab.fragments.SignUpFlowSelectDataClassesFragment.class,
        com.bridato.syncdrive.android.ui.nab.SignUpFlowStepDataClasses.class,
        com.bridato.syncdrive.android.ui.util.SimStateReceiver.class,
        com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment.class,
        com.bridato.syncdrive.android.ui.nab.SnapshotDetails.class,
        com.bridato.syncdrive.android.model.nab.Util.SncConfigTask.class,
        com.bridato.syncdrive.android.ui.gui.activities.SongsActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity.class,
        com.bridato.syncdrive.android.ui.gui.fragments.StandAloneSlidesHomeScreenFragment.class,
        com.bridato.syncdrive.android.ui.gui.fragments.StorageMeterFragment.class,
        com.bridato.syncdrive.android.model.nab.SyncManagerService.class,
        com.bridato.syncdrive.android.model.util.sync.SyncService.class,
        com.bridato.syncdrive.android.ui.nab.TabletSignUpFlowDataClasses.class,
        com.bridato.syncdrive.android.ui.tariffs.TariffsActivity.class,
        com.bridato.syncdrive.android.ui.nab.TermsOfService.class,
        com.bridato.syncdrive.android.model.application.TimeChangeReceiver.class,
        com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity.class,
        com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment.class,
        com.bridato.syncdrive.android.ui.gui.activities.TvAuthActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.UnBlockContactActivity.class,
        com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity.class,
        com.bridato.syncdrive.android.ui.gui.fragments.UpgradeFragment.class,
        com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity.class,
        com.bridato.syncdrive.android.model.util.sync.WaitForWifiService.class,
        com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity.class,
        com.bridato.syncdrive.android.ui.musicplayer.MusicService.class,
        com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity.class,
        com.bridato.syncdrive.android.ui.nab.WifiLogin.class,
        com.bridato.syncdrive.android.ui.gui.activities.WizardActivity.class,
        com.bridato.syncdrive.android.model.util.sync.ZeroClickUploadService.class},
        library = true, complete = false)
public class SyncDriveModule {

    private final SyncDrive application;

    public SyncDriveModule(SyncDrive application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    Resources provideResources() {
        return application.getResources();
    }

    @Provides
    TelephonyManager provideTelephonyManager() {
        return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    android.net.wifi.WifiManager provideWifiManager() {
        return (android.net.wifi.WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Provides
    android.net.ConnectivityManager provideConnectivityManager() {
        return (android.net.ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    Log provideLog() {
        LogImpl log = new LogImpl();
        log.setEnabled(true);
        return log;
    }

    @Provides
    NotificationCreator provideNotificationCreator() {
        return application;
    }

    @Provides
    ThumbnailCacheManagerProvider provideThumbnailCacheManagerProvider() {
        return application;
    }

    @Provides
    SyncListener provideSyncListener() {
        return application;
    }

    @Provides
    ErrorListener provideErrorListener() {
        return application;
    }

    @Provides
    MctListener provideMctListener() {
        return application;
    }

    @Provides
    AuthenticationListener provideAuthenticationListener() {
        return application;
    }

    @Provides
    DefaultRepositoryManager provideDefaultRepositoryManager() {
        return application;
    }

    @Provides
    LcidChangeListener provideLcidChangeListener() {
        return application;
    }

    @Provides
    ThumbnailHelperFactory provideThumbnailHelperFactory(ThumbnailHelperFactoryImpl factory) {
        return factory;
    }

    @Provides
    com.bridato.syncdrive.android.model.visitor.ShareVisitor provideShareVisitor(
            com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl visitor) {
        return visitor;
    }

    /** Secondary storage counts as read-only from API 19 on (Android's own rule since then). */
    @Provides
    @Singleton
    Storage provideStorage(Log log, HandsetStorageHandler handsetStorageHandler) {
        return new Storage(log, handsetStorageHandler);
    }

    @Provides
    @Singleton
    HandsetStorageHandler provideHandsetStorageHandler(Log log, FileFactory fileFactory, Environment environment) {
        return new HandsetStorageHandler(log, application, true, fileFactory, environment);
    }

    /** Keeps the client config, the carrier file and the SNC config in the app's config folder. */
    @Provides
    @Singleton
    DataStorage provideDataStorage(Log log, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory,
            FileOutputStreamFactory fileOutputStreamFactory, CustomFileInputStreamFactory inputStreamFactory) {
        DataStorage dataStorage = new DataStorage(log, application, storage, statFsFactory, fileFactory,
                fileOutputStreamFactory, inputStreamFactory, "clientconfig.xml", "carriers.xml", "sncconfig");
        dataStorage.initConfigPaths(application);
        // the temp files' folder, under the SNC config's default public directory until a config
        // download resets it (resetAppData empties it at logout)
        dataStorage.resetCachePaths("DataStorage", false, "SyncDrive");
        return dataStorage;
    }

    @Provides
    ThumbnailCacheManager$Downloader provideThumbnailDownloader(ThumbnailDownloader downloader) {
        return downloader;
    }

    /** A repository manager of its own, apart from the one the sync uses. */
    @Provides
    @Named("non-sync")
    RepositoryManager provideNonSyncRepositoryManager(DvClient client, ApiConfigManager apiConfigManager, Log log) {
        return new RepositoryManager(client, apiConfigManager, log);
    }

    /** A new, empty Config for each download or load. */
    @Provides
    Config provideConfig() {
        return new Config();
    }

    @Provides
    @Named("mm")
    SharedPreferences provideMessageManagerPreferences() {
        return application.getSharedPreferences("mm", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    @Named("mms")
    MessageStateStore provideMmsStateStore(Log log) {
        return messageStateStore(log, "mms_state.db");
    }

    @Provides
    @Singleton
    @Named("sms")
    MessageStateStore provideSmsStateStore(Log log) {
        return messageStateStore(log, "sms_state.db");
    }

    @Provides
    @Singleton
    @Named("call")
    MessageStateStore provideCallStateStore(Log log) {
        return messageStateStore(log, "call_state.db");
    }

    private MessageStateStore messageStateStore(Log log, String dbName) {
        return new MessageStateStoreImpl(log, new MessageStateDatabaseHelper(application, log, dbName),
                application.getResources().getInteger(R.integer.message_state_max_rows));
    }

    @Provides
    @Named("reAuthenticateEndpoint")
    boolean provideReAuthenticateEndpoint() {
        return application.getResources().getBoolean(R.bool.re_authenticate_endpoint);
    }

    @Provides
    com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer provideMobileContentTransfer(
            com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper wrapper) {
        return wrapper;
    }

    @Provides
    com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator provideNetworkValidator(
            com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidatorImpl validator) {
        return validator;
    }

    /** The source's media, documents and message counts, gathered by the extraction. */
    @Provides
    @Singleton
    com.minonia.mct.sdk.content.extraction.media.MctMediaCollection provideMctMediaCollection(Log log, Storage storage,
            DataStorage dataStorage, FileFactory fileFactory) {
        return new com.minonia.mct.sdk.content.extraction.media.MctMediaCollection(log,
                new com.minonia.storage.HandsetFileBrowser(log, storage, dataStorage,
                        new com.minonia.storage.configuration.PathsConfig(application),
                        new com.minonia.storage.configuration.ExcludePathsHelper(), fileFactory));
    }

    @Provides
    @Singleton
    com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil provideMctMessagesUtil(Log log) {
        return new com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil(log,
                new com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore(application, log),
                new com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore(application, log),
                new com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore(application, log));
    }

    @Provides
    @Singleton
    com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetails provideRestoreDetails(
            com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.RestoreDetailsImpl details) {
        return details;
    }

    @Provides
    @Named("usePinMD5")
    boolean provideUsePinMd5() {
        return application.getResources().getBoolean(R.bool.mct_use_pin_md5);
    }

    @Provides
    @Named("enableEncryption")
    boolean provideEnableEncryption() {
        return application.getResources().getBoolean(R.bool.mct_enable_encryption);
    }

    @Provides
    @Named("encryptMedia")
    boolean provideEncryptMedia() {
        return application.getResources().getBoolean(R.bool.mct_encrypt_media);
    }

    @Provides
    com.bridato.syncdrive.android.model.atp.AtpHelper provideAtpHelper(
            com.bridato.syncdrive.android.model.atp.NabAtpHelper helper,
            com.bridato.syncdrive.android.model.atp.AtpHelperImpl carrierHelper,
            com.bridato.syncdrive.android.model.configuration.DebugProperties debugProperties) {
        // The carrier's own login server, where one is set; else the contacts service's login.
        return debugProperties.getString("atp.url") != null ? carrierHelper : helper;
    }

    @Provides
    com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactory provideSyncUtilsTaskFactory(
            com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactoryImpl factory) {
        return factory;
    }
}
