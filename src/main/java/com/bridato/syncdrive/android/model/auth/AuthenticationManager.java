package com.bridato.syncdrive.android.model.auth;

/**
 * Authenticates the user.
 */
public class AuthenticationManager {
}
