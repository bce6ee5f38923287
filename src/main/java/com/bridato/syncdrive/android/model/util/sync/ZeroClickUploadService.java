package com.bridato.syncdrive.android.model.util.sync;

/**
 * Uploads new media without a tap.
 */
public class ZeroClickUploadService {
}
