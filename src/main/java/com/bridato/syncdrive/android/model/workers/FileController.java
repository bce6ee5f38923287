package com.bridato.syncdrive.android.model.workers;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The file worker that CloudRemoteStorageManager is handed; it keeps it for the file operations
 * of the cloud transfer and calls nothing on it yet.
 */
@Singleton
public class FileController {

    @Inject
    public FileController() {
    }
}
