package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import java.io.File;

/**
 * The device facts and folders that the transfer wrapper needs.
 */
public interface IMobileContentTransferUtils {
    File getDownloadDirectory();

    String getIpAddress();

    /** A scratch folder for the bandwidth test's downloads; the test deletes it afterwards. */
    File getPingDirectory();
}
