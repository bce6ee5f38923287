package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.minonia.util.Log;

import javax.inject.Inject;

/** Makes the action that deletes albums and playlists. */
public class DeletePlaylistActionFactory {

    private final DvClient client;
    private final Log log;

    @Inject
    public DeletePlaylistActionFactory(DvClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    public DeletePlaylistAction create(Activity activity) {
        return new DeletePlaylistAction(activity, client, log);
    }
}
