package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.content.ContextWrapper;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveModule;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.io.File;

/**
 * Test helper: another phone's transfer engine in the same process, the app's own classes with an
 * object graph and a cache folder of its own (the phone's providers are shared).
 */
@Module(overrides = true, library = true, complete = false)
public class OtherPhone {
    private final File cache;
    private final SyncDrive app;

    private OtherPhone(SyncDrive app, File cache) {
        this.app = app;
        this.cache = cache;
    }

    @Provides
    Context provideContext() {
        return new ContextWrapper(app) {
            @Override
            public File getCacheDir() {
                return cache;
            }
        };
    }

    public static MobileContentTransferServiceWrapper transfer(SyncDrive app, File cache) {
        MobileContentTransferServiceWrapper phone = ObjectGraph.create(new SyncDriveModule(app),
                new OtherPhone(app, cache)).get(MobileContentTransferServiceWrapper.class);
        phone.setAggregatedContacts(app.getResources().getBoolean(R.bool.mct_transfer_option));
        return phone;
    }

    /** Extracts the phone's content and serves it, as the source's screens have it do. */
    public static MobileContentTransferServiceWrapper source(SyncDrive app, File cache) {
        MobileContentTransferServiceWrapper source = transfer(app, cache);
        source.prepareTransfer();
        source.setTimeouts(0, 0);
        source.loadContent("com.minonia.p2p.ACTION_EXTRACTION_PROGRESS", "progress", 500, "");
        return source;
    }
}
