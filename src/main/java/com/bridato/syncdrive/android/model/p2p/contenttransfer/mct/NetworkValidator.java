package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * Tells whether the phone's mobile network may use the content transfer.
 */
public interface NetworkValidator {
    boolean isValidNetwork(String logTag);
}
