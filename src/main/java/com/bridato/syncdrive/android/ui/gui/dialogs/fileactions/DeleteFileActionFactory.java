package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.minonia.util.Log;

import javax.inject.Inject;

/** Makes the action that deletes files from the cloud. */
public class DeleteFileActionFactory {

    private final DvClient client;
    private final Log log;

    @Inject
    public DeleteFileActionFactory(DvClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    public DeleteFileAction create(Activity activity) {
        return new DeleteFileAction(client, log);
    }
}
