package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import javax.inject.Inject;

/** Held by the application for the download actions of its screens. */
public class DownloadFileActionFactory {

    @Inject
    public DownloadFileActionFactory() {
    }
}
