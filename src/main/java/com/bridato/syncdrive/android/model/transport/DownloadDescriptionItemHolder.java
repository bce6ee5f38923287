package com.bridato.syncdrive.android.model.transport;

/**
 * Holds a downloaded item.
 */
public class DownloadDescriptionItemHolder {
}
