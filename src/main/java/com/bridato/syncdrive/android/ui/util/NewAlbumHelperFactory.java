package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the new-album helper of a screen; it keeps the name and kind (album or playlist) of the
 * album being made between the name dialog and the file picker that fills it.
 */
@Singleton
public class NewAlbumHelperFactory {

    private final DvClient client;
    private final Log log;
    private String pendingAlbumName;
    private String pendingAlbumType;

    @Inject
    public NewAlbumHelperFactory(DvClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    public NewAlbumHelper create(Activity activity) {
        return new NewAlbumHelper(activity, this, client, log);
    }

    synchronized void setPendingAlbum(String name, String albumType) {
        pendingAlbumName = name;
        pendingAlbumType = albumType;
    }

    synchronized String getPendingAlbumType() {
        return pendingAlbumType;
    }

    synchronized String takePendingAlbumName() {
        String name = pendingAlbumName;
        pendingAlbumName = null;
        return name;
    }
}
