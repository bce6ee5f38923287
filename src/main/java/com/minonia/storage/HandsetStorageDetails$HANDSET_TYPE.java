package com.minonia.storage;

/**
 * The device maker whose detector filled a HandsetStorageDetails.
 */
public enum HandsetStorageDetails$HANDSET_TYPE {
    OTHER, HTC, SAMSUNG, MOTOROLA, SONY
}
