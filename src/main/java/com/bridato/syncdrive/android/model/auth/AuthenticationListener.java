package com.bridato.syncdrive.android.model.auth;

/**
 * Told of the outcome of a sign-in: a failure pauses the transfers, a success resumes them.
 */
public interface AuthenticationListener {

    void pauseTransfers(boolean abortSync);

    void onAuthenticated();
}
