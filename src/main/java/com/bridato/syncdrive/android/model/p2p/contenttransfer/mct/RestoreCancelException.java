package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * Thrown inside RestoreEngine when the restore was cancelled; it unwinds the restore to its
 * cancel handling.
 */
public class RestoreCancelException extends Exception {
    private static final long serialVersionUID = 1L;

    public RestoreCancelException() {
        super("Restore cancelled");
    }
}
