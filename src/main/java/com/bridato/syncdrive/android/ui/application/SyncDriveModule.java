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
import com.bridato.syncdrive.android.model.application.TimeChangeReceiver;
import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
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

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The app's object graph: the application itself in its listener roles, the platform services,
 * the logger and the named stores. Classes with an @Inject constructor need no entry here. Dagger
 * 1 runs by reflection (no annotation processor), so each class injected through
 * InjectedApplication.inject is listed in injects.
 */
@Module(injects = {SyncDrive.class, NabSplashLogoActivity.class, WifiLogin.class,
        StandAloneMainMenuActivity.class, TimeChangeReceiver.class,
        com.bridato.syncdrive.android.model.nab.SyncManagerService.class,
        com.bridato.syncdrive.android.model.nab.Util.SncConfigTask.class,
        com.bridato.syncdrive.android.model.util.AlarmReceiver.class,
        com.bridato.syncdrive.android.model.util.BootReceiver.class,
        com.bridato.syncdrive.android.model.util.sync.SyncService.class,
        com.bridato.syncdrive.android.model.util.sync.WaitForWifiService.class,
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

    /** Secondary storage counts as read-only from API 19 on (Android's own rule since then). */
    @Provides
    @Singleton
    Storage provideStorage(Log log, FileFactory fileFactory, Environment environment) {
        return new Storage(log, new HandsetStorageHandler(log, application, true, fileFactory, environment));
    }

    /** Keeps the client config, the carrier file and the SNC config in the app's config folder. */
    @Provides
    @Singleton
    DataStorage provideDataStorage(Log log, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory,
            FileOutputStreamFactory fileOutputStreamFactory, CustomFileInputStreamFactory inputStreamFactory) {
        DataStorage dataStorage = new DataStorage(log, application, storage, statFsFactory, fileFactory,
                fileOutputStreamFactory, inputStreamFactory, "clientconfig.xml", "carriers.xml", "sncconfig");
        dataStorage.initConfigPaths(application);
        return dataStorage;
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
    com.bridato.syncdrive.android.model.atp.AtpHelper provideAtpHelper(
            com.bridato.syncdrive.android.model.atp.NabAtpHelper helper) {
        return helper;
    }

    @Provides
    com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactory provideSyncUtilsTaskFactory(
            com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactoryImpl factory) {
        return factory;
    }
}
