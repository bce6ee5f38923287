package com.bridato.syncdrive.android.model.atp;

/**
 * Carrier login failures.
 */
public class AtpExceptions {
}
