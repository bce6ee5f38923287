package com.minonia.storage;

/**
 * Why the storage is detected: to read from it, or to write to it.
 */
public enum HandsetStorageDetectionReason {
    READ_ONLY_ACCESS, READ_WRITE_ACCESS
}
