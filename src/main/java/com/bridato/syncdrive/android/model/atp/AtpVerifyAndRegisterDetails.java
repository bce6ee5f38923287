package com.bridato.syncdrive.android.model.atp;

/**
 * Result of a carrier registration.
 */
public class AtpVerifyAndRegisterDetails {
}
