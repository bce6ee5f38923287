package com.bridato.syncdrive.android.model.atp;

/**
 * Carrier login (ATP).
 */
public interface AtpHelper {
}
